package app.text;

/** Kotlin's CharSequence.trim(). */
public final class StringUtil {
    private StringUtil() {}

    public static CharSequence trim(CharSequence s) {
        return kotlin.text.StringsKt.trim(s);
    }
}
