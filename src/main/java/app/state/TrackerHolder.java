/*
 * runKey and status are read and written under lock, and finishRun installs a new TrackingStatus
 * instead of editing the old one.
 */
package app.state;

import app.api.RunKey;
import app.api.TrackingState;
import app.api.TrackingStatus;

/** The shared location-sharing status shown to the web app, and the run (RunKey) it belongs to. */
public class TrackerHolder {
    public final Object lock = new Object();
    public RunKey runKey;
    public TrackingStatus status = new TrackingStatus(false, "high", null, null, 0x53);

    /** Ends the status of the run that belongs to core: on=false with this error; null clears it. */
    public void finishRun(TrackingState core, String error) {
        synchronized (lock) {
            // A run recorded for a different core is left alone; with no run recorded the status
            // is still switched off.
            if (runKey != null && runKey.core != core) {
                return;
            }
            runKey = null;
            TrackingStatus s = status;
            // Only on and error change; priority, lastSentAt, lastAccuracyM, sent and startBattery
            // carry over.
            status = new TrackingStatus(false, s.priority, s.lastSentAt, s.lastAccuracyM, error, s.sent, s.startBattery);
        }
    }

    public TrackingStatus snapshot() {
        synchronized (lock) {
            return status;
        }
    }
}
