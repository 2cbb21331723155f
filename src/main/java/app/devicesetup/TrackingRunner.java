/*
 * A thin entry point: restore passes every argument to RunCloser.close and returns its answer,
 * which is false when the live close asked for a retry.
 */
package app.devicesetup;

import app.api.ApiClient;
import app.upload.TrackingRun;

/** Closes a left-over run before a new one starts, or at a stop: RunCloser.close. */
public final class TrackingRunner {
    private TrackingRunner() {
    }

    public static boolean restore(RunTracker store, ApiClient api, TrackingRun run, String token, Long deviceId) {
        return RunCloser.close(store, api, run, token, deviceId);
    }
}
