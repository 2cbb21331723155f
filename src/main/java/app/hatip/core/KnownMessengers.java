/*
 * A fixed, ordered list of messenger apps; each pair holds the package name first and the display
 * label second.
 */
package app.hatip.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/** WhatsApp apps a chat may be opened with (package, label); the manifest's <queries> name the same packages. */
public final class KnownMessengers {
    /**
     * The unmodifiable wrapper makes add and set throw UnsupportedOperationException.
     */
    public static final List<Pair<String, String>> APPS = Collections.unmodifiableList(Arrays.asList(
            new Pair<>("com.whatsapp", "WhatsApp"),
            new Pair<>("com.whatsapp.w4b", "WhatsApp Business")));

    private KnownMessengers() {
    }
}
