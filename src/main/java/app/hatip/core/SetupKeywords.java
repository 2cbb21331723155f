/*
 * Builds one ordered set: the permission keys first, then four extra keys, for which
 * checkPermissionGranted returns null.
 */
package app.hatip.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Kurulum akışında karar verilebilen adımlar: izin anahtarları ve hazırlık ayarları. */
public final class SetupKeywords {

    public static final Set<String> KEYWORDS;

    static {
        // LinkedHashSet keeps insertion order and folds any duplicates into one entry.
        LinkedHashSet<String> keys = new LinkedHashSet<>(PermissionChecks.PERMISSION_KEYS);
        keys.addAll(Arrays.asList("unused", "vendor", "location_on", "data_saver"));
        KEYWORDS = Collections.unmodifiableSet(keys);
    }

    private SetupKeywords() {
    }
}
