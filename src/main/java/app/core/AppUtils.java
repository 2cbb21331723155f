/*
 * Stateless static helpers for masking a phone number, clamping a long and creating the run store.
 */
package app.core;

import android.content.Context;

import app.devicesetup.RunTracker;

/** Small helpers used across the app. */
public final class AppUtils {
    private AppUtils() {
    }

    /** Shows only the last 4 digits of a number not in contacts, e.g. "05321234567" -> "•••• 4567". */
    public static String maskPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        // Separators are removed first, so "0555-010-1234" keeps 11 digits and is masked to "••••
        // 1234".
        String digits = phone.replaceAll("[^0-9]", "");
        // Four or fewer digits are returned unmasked; for example, "12-34" gives "1234".
        if (digits.length() <= 4) {
            return digits;
        }
        return "•••• " + digits.substring(digits.length() - 4);
    }

    /** Kotlin's coerceIn for long. */
    public static long coerceInLong(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The stored live-tracking run of this phone. */
    public static RunTracker createLocationRunStore(Context context) {
        // Passing the application context keeps the store from holding an Activity.
        return new RunTracker(context.getApplicationContext());
    }
}
