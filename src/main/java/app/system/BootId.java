/*
 * Reads a kernel file holding a new random id each boot; trimming drops the trailing newline, and
 * any failure, such as a missing or unreadable file, yields null.
 */
package app.system;

import android.content.Context;

import java.io.File;

/** This boot's id (/proc/sys/kernel/random/boot_id), or null when it cannot be read. */
public final class BootId {
    private BootId() {
    }

    public static String read(Context context) {
        try {
            String id = kotlin.io.FilesKt.readText(new File("/proc/sys/kernel/random/boot_id"), kotlin.text.Charsets.UTF_8).trim();
            return id.isEmpty() ? null : id;
        } catch (Throwable t) {
            return null;
        }
    }
}
