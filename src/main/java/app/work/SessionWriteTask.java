/*
 * Function0 that hands out the next live sample seq from a ClockState lane, holding the lane's
 * monitor so concurrent callers never get the same number. Reservations grow in blocks of 100 and
 * are stored through the lane's clock before lastMs moves, so a failed store leaves startMs and
 * lastMs unchanged.
 */
package app.work;

import app.api.LiveSessionManager;
import app.upload.ClockState;

import kotlin.jvm.functions.Function0;

/**
 * Kind 2: the block SampleTask runs inside SessionTracker.acquire: takes the next live sample seq
 * from the lane (ClockState: startMs = last seq used, lastMs = highest seq stored as reserved).
 * When the lane runs past its reservation, the next 100 are reserved and stored through the
 * lane's callback first (IllegalStateException when that write fails), so a restart never reuses
 * a seq. Returns the seq (Long), or null without a lane.
 */
public final class SessionWriteTask implements Function0 {
    public final int kind;
    public final LiveSessionManager manager;
    public final ClockState lane;

    public SessionWriteTask(int kind, LiveSessionManager manager, ClockState lane) {
        this.kind = kind;
        this.manager = manager;
        this.lane = lane;
    }

    @Override
    public final Object invoke() {
        ClockState lane = this.lane;
        // Without a live session (server without live support) there is no lane and no seq.
        if (lane == null) {
            return null;
        }
        synchronized (lane) {
            long next = lane.startMs + 1;
            if (next > lane.lastMs) {
                // Example: startMs 0 and lastMs 0 give next 1, which exceeds lastMs, so seqs up to
                // 100 are reserved; the following 99 calls return 2 to 100 without storing, and
                // 101 reserves up to 200.
                long reserved = next + 99;
                lane.clock.h(reserved);
                lane.lastMs = reserved;
            }
            lane.startMs = next;
            return next;
        }
    }
}
