package collections;

import kotlin.jvm.functions.Function1;

/** kotlin ByteArray.joinToString$default (see e5.j_2.N). */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static String joinToString(byte[] bytes, CharSequence separator, Function1 transform, int mask) {
        return e5.j_2.N(bytes, separator, transform, mask);
    }
}
