package app.devicesetup;

/** Base of CloseLocal and Report; v(x) is listOf(x). */
public abstract class f_2 {
    public static <T> java.util.List<T> v(T element) {
        return java.util.Collections.singletonList(element);
    }
}
