package y5;

import java.util.List;

/** kotlin.text.StringsKt: T = isBlank, X = split(chars), a0 = take. */
public final class f_2 {
    private f_2() {
    }

    public static boolean T(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }

    public static List X(CharSequence text, char[] delimiters) {
        return kotlin.text.StringsKt.split(text, delimiters, false, 0);
    }

    public static String a0(int n, String text) {
        return kotlin.text.StringsKt.take(text, n);
    }
}
