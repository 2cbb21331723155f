package l1;

/** Shared static helpers under a shrunk name. */
public final class d0_2 {
    private d0_2() {
    }

    /** kotlin.io.ByteStreamsKt.copyTo(input, output) with the default buffer; returns the bytes copied. */
    public static long f(java.io.InputStream input, java.io.OutputStream output) throws java.io.IOException {
        return kotlin.io.ByteStreamsKt.copyTo(input, output, 8192);
    }

    /** A phone number's comparison key: its digits, the last ten of them; null under seven digits. */
    public static String z(String number) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.length() < 7 ? null : digits.substring(Math.max(0, digits.length() - 10));
    }
}
