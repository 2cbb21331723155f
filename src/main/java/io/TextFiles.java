package io;

import java.io.File;

/** kotlin.io.FilesKt.appendText (UTF-8). */
public final class TextFiles {
    private TextFiles() {
    }

    public static void appendText(File file, String text) {
        kotlin.io.FilesKt.appendText(file, text, kotlin.text.Charsets.UTF_8);
    }
}
