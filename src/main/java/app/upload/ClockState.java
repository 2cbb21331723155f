package app.upload;

import c4.j_2;

public final class ClockState {
    public final j_2 clock;
    public long startMs;
    public long lastMs;

    /**
     * Last starts equal to start; both are mutable, clock is not.
     */
    public ClockState(long startMs, j_2 clock) {
        this.clock = clock;
        this.startMs = startMs;
        this.lastMs = startMs;
    }
}
