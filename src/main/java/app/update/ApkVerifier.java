/*
 * Copies an APK stream into a file while hashing it with SHA-256. It throws if the expected digest
 * is malformed, if the stream passes the size cap, or if the digests differ.
 */
package app.update;

import app.util.TextFunctions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import e5.j_2;

public final class ApkVerifier {
	public static void copyVerified(InputStream input, FileOutputStream output, String expected)
            throws IOException, NoSuchAlgorithmException {
        // This check runs before any reading, so a malformed value, such as one with 63 hex
        // characters, writes nothing.
        if (!Pattern.compile("[a-fA-F0-9]{64}").matcher(expected).matches()) {
            throw new IllegalArgumentException("APK özeti geçersiz");
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[32768];
        long copied = 0;
        int read;
        while ((read = input.read(buffer)) >= 0) {
            copied += read;
            // The cap is 157,286,400 bytes; bytes written before the cap is crossed stay in the
            // output.
            if (copied > 150L * 1024 * 1024) {
                throw new IllegalStateException("APK boyut sınırını aşıyor");
            }
            digest.update(buffer, 0, read);
            output.write(buffer, 0, read);
        }
        byte[] digestBytes = digest.digest();
        String hex = j_2.N(digestBytes, "", new TextFunctions(7), 30);
        // Case is ignored, so an uppercase expected value still matches.
        if (hex == null ? expected != null : !hex.equalsIgnoreCase(expected)) {
            throw new IllegalStateException("APK SHA-256 doğrulanamadı; kurulum iptal edildi");
        }
    }
}
