/*
 * Holds an unmodifiable set of two PDF MIME strings; contains matches exactly, so
 * "Application/PDF" is not in it.
 */
package app.hatip.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MimeTypes {
    /** viewFile'ın açtığı tek tür: PDF. */
    public static final Set<String> PDF_MIME_TYPES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("application/pdf", "application/x-pdf")));

    private MimeTypes() {
    }
}
