package app.devicesetup;

/** Base of CloseLocal and Report. */
public abstract class f_2 {
}
