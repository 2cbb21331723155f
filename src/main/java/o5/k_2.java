package o5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/** kotlin.io.FilesKt: P = readText (UTF-8), R = the body of writeText (writes the encoded text). */
public final class k_2 {
    private k_2() {
    }

    public static String P(File file) throws IOException {
        return kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8);
    }

    public static void R(FileOutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }
}
