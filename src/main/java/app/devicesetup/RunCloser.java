/*
 * Closes a run in three steps: mark the stored run CLOSING under LiveSessionManager.LOCK, end the
 * live session with no lock held, then discard the run under the lock again. Each locked step
 * reloads the stored run and acts only if its id still matches, so a different run stored in the
 * meantime is left alone.
 */
package app.devicesetup;

import app.api.LiveApi;
import app.api.LiveSessionManager;
import app.notify.ApiResponse;
import app.upload.ActiveClosing;
import app.upload.RequestStage;
import app.upload.ResponseAction;
import app.upload.ResponseClassifier;
import app.upload.TrackingRun;

import java.util.Objects;

/** Closes a stored run: on the server (DELETE /live/location) when it has a live session, then on the phone. */
public final class RunCloser {
    private RunCloser() {
    }

    /**
     * Marks the run CLOSING, ends its live session and discards it. Returns false when the server
     * could not be reached (the run stays CLOSING for a later try). Without a token the server
     * cannot be asked, so the run is only discarded.
     */
    public static boolean close(RunTracker store, app.api.ApiClient api, TrackingRun run, String token, Long deviceId) {
        synchronized (LiveSessionManager.LOCK) {
            TrackingRun stored = store.loadTrackingRun();
            // A run already in the CLOSING phase keeps that phase.
            if (stored != null && Objects.equals(stored.runId, run.runId) && stored.phase == ActiveClosing.ACTIVE) {
                store.saveTrackingRun(stored.withPhase(ActiveClosing.CLOSING));
            }
        }
        // A run with no live session, or a call with no token, skips the server step.
        if (run.liveSessionId != null && token != null) {
            ApiResponse r = LiveApi.endLocation(deviceId, token, run.liveSessionId);
            // Any answer other than RETRY, including a permanent error, goes on to the discard.
            if (ResponseClassifier.classify(RequestStage.LIVE_CLOSE, r.status, r.code) == ResponseAction.RETRY) {
                return false;
            }
        }
        synchronized (LiveSessionManager.LOCK) {
            TrackingRun stored = store.loadTrackingRun();
            if (stored != null && Objects.equals(stored.runId, run.runId)) {
                store.discardRun(run.runId);
            }
        }
        return true;
    }
}
