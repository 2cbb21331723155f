/*
 * Formats epoch milliseconds as a UTC timestamp string; format is just another name for
 * formatIsoMillis.
 */
package app.hatip.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.Regex;

/** UTC ISO-8601 timestamps with milliseconds, e.g. 2026-12-15T18:15:00.000Z. */
public final class IsoDateTime {
    /** Matches a timestamp as formatIsoMillis writes it. */
    public static final Regex ISO_PATTERN =
            new Regex("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}Z");

    private IsoDateTime() {
    }

    public static String formatIsoMillis(long epochMs) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The zone must be UTC because the pattern writes a literal Z; for example, 0 gives
        // 1970-01-01T00:00:00.000Z.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(epochMs));
    }

    public static String format(long epochMs) {
        return formatIsoMillis(epochMs);
    }
}
