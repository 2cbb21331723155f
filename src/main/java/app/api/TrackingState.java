/*
 * Shared state that ties work to a tracking generation. Tasks carry the generation they were
 * created for and compare it with the volatile current one, so a changed generation or a set
 * stopped flag turns work from older runs into a no-op. It also keeps the run start and
 * last-sample times, read against the injected clock for the 75 s recheck and the 12-hour limit.
 */
package app.api;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

public final class TrackingState {
    public final LocationSuppliers clock;
    public volatile int generation;
    public volatile boolean stopped;
    public volatile boolean enabled;
    public long startedAt;
    public long lastSeenTime;
    /** Reset with each new run (LocationService.startTracking); the status count is TrackingStatus.sent. */
    public long sentCount;
    public volatile kotlin.Pair lastSessionInfo;
    public final Object lock;

    public TrackingState(LocationSuppliers clock) {
        this.clock = clock;
        this.lock = new Object();
    }

    /**
     * Accepts only for the current, enabled, unstopped generation with an age of 0..60000 ms. An
     * age of 60000 passes; 60001 or -1 fails.
     */
    public final boolean acceptsSample(int generation, long ageMs) {
        return !this.stopped
                && this.enabled
                && generation == this.generation
                && 0L <= ageMs
                && ageMs <= 60_000L;
    }

    /**
     * Measured from startedAt; a disabled tracker never expires.
     */
    public final boolean isExpired() {
        return this.enabled
                && ((Number) this.clock.invoke()).longValue() - this.startedAt
                >= 43_200_000L;
    }

    public final boolean isCurrent(int generation) {
        return !this.stopped && generation == this.generation;
    }

    public final void runIfCurrent(int generation, Executor executor, Function0 task) {
        // DelayedAction repeats the check when the executor runs the task, since the generation
        // can change in between.
        synchronized (this.lock) {
            if (this.isCurrent(generation)) {
                executor.execute(new DelayedAction(this, generation, task, 1));
            }
            return;
        }
    }

    public final void runLaterIfCurrent(int generation, Executor executor, Function0 task) {
        synchronized (this.lock) {
            if (this.isCurrent(generation)) {
                executor.execute(new DelayedAction(this, generation, task, 0));
            }
            return;
        }
    }
}
