package e5;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/** kotlin.collections.ArraysKt: F = asList, M = filterNotNull, N = joinToString (bytes), R = toSet. */
public final class j_2 {
    private j_2() {
    }

    public static List F(Object[] array) {
        return Arrays.asList(array);
    }

    public static List M(Object[] array) {
        return kotlin.collections.ArraysKt.filterNotNull(array);
    }

    /** joinToString$default with a separator and a transform (mask 30: no prefix, postfix or limit). */
    public static String N(byte[] bytes, CharSequence separator, Function1 transform, int mask) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append((CharSequence) transform.invoke(Byte.valueOf(bytes[i])));
        }
        return sb.toString();
    }

    public static Set R(Object[] array) {
        return kotlin.collections.ArraysKt.toSet(array);
    }
}
