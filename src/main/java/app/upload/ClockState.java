/*
 * Mutable timing holder of clock callbacks plus start and last times, where lastMs begins equal to
 * startMs.
 */
package app.upload;

import app.util.ValueCallbacks;

public final class ClockState {
    public final ValueCallbacks clock;
    public long startMs;
    public long lastMs;

    public ClockState(long startMs, ValueCallbacks clock) {
        this.clock = clock;
        this.startMs = startMs;
        this.lastMs = startMs;
    }
}
