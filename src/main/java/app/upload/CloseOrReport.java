package app.upload;

/** Base of CloseLocal and Report. */
public abstract class CloseOrReport {
}
