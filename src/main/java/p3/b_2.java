package p3;

import java.io.Closeable;

/** j = kotlin.io.CloseableKt.closeFinally; n = URL-safe Base64 decode (JWT payload, padding optional). */
public final class b_2 {
    private b_2() {
    }

    public static void j(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    public static byte[] n(String text) {
        return android.util.Base64.decode(text, android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
    }
}
