/*
 * Builds one string from a byte array: each byte is boxed, passed through the transform, and the
 * results are joined with the separator only between items, so an empty array gives an empty
 * string.
 */
package e5;

import kotlin.jvm.functions.Function1;

/** kotlin.collections.ArraysKt: N = joinToString (bytes). */
public final class j_2 {
    private j_2() {
    }

    /** joinToString$default with a separator and a transform (mask 30: no prefix, postfix or limit). */
    public static String N(byte[] bytes, CharSequence separator, Function1 transform, int mask) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            // A transform result that is not a CharSequence fails here with ClassCastException;
            // with a decimal transform and separator ", ", bytes {1, 2} give "1, 2".
            sb.append((CharSequence) transform.invoke(Byte.valueOf(bytes[i])));
        }
        return sb.toString();
    }
}
