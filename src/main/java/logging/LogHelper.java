/*
 * Logs at error level, so the message and the stack trace of e appear together.
 */
package logging;

import android.util.Log;

/** Logs a failure with its exception. */
public final class LogHelper {
    private LogHelper() {
    }

    public static void logFailure(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }
}
