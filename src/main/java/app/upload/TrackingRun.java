/*
 * Immutable record of one location-sharing run: account key, session epoch, token hash, live
 * session id, priority, phase, reserved seq and boot time. Changes go through copy, which replaces
 * liveSessionId and/or seqReserved under a bit mask, or withPhase, which replaces only the phase;
 * every other field is carried over unchanged. toString leaves out accountKey, tokenHash and
 * startedBoot.
 */
package app.upload;

/** One location-sharing run as stored on the phone (RunTracker) until it is closed on the server. */
public final class TrackingRun {
    public final String runId;
    public final String accountKey;
    public final String epoch;
    /** SHA-256 hex of the session token the run was started with. */
    public final String tokenHash;
    public final String liveSessionId;
    public final String priority;
    public final ActiveClosing phase;
    /** Highest live sample seq reserved (stored) for this run; -1 before the first reservation. */
    public final long seqReserved;
    public final BootTime startedBoot;

    public TrackingRun(String runId, String accountKey, String epoch, String tokenHash, String liveSessionId,
                       String priority, ActiveClosing phase, long seqReserved, BootTime startedBoot) {
        this.runId = runId;
        this.accountKey = accountKey;
        this.epoch = epoch;
        this.tokenHash = tokenHash;
        this.liveSessionId = liveSessionId;
        this.priority = priority;
        this.phase = phase;
        this.seqReserved = seqReserved;
        this.startedBoot = startedBoot;
    }

    /**
     * Copy with a bit mask: a set bit keeps the run's value. Bit 0x10 is liveSessionId and 0x80 is
     * seqReserved, the two values given here (495 replaces liveSessionId only, 383 seqReserved only).
     */
    public static TrackingRun copy(TrackingRun run, String liveSessionId, long seqReserved, int mask) {
        // Mask 0 replaces both values and 0x90 keeps both; bits other than 0x10 and 0x80 have no
        // effect here.
        return new TrackingRun(run.runId, run.accountKey, run.epoch, run.tokenHash,
                (mask & 0x10) != 0 ? run.liveSessionId : liveSessionId, run.priority, run.phase,
                (mask & 0x80) != 0 ? run.seqReserved : seqReserved, run.startedBoot);
    }

    /** The same run in another phase. */
    public TrackingRun withPhase(ActiveClosing phase) {
        // seqReserved and liveSessionId are kept as they are.
        return new TrackingRun(runId, accountKey, epoch, tokenHash, liveSessionId, priority, phase, seqReserved, startedBoot);
    }

    @Override
    public String toString() {
        return "TrackingRun(runId=" + runId + ", epoch=" + epoch + ", liveSessionId=" + liveSessionId
                + ", priority=" + priority + ", phase=" + phase + ", seqReserved=" + seqReserved + ")";
    }
}
