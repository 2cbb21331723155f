/*
 * Immutable record of one run's outcome: seven counts, the claim's ResponseAction, an untyped
 * detail and a session-lost flag. The ten-argument constructor sets every field. The (mask, flag)
 * constructor ignores both arguments and builds an all-zero report. copy rebuilds a report field
 * by field under a bit mask, and toString leaves detail out.
 */
package app.telvatec.notify;

import app.upload.ResponseAction;

/** Counters of one gateway run (AppServices.runSync) and the action the claim ended with. */
public final class RunReport {
    public final int sent;
    public final int failed;
    public final int unknown;
    public final int rejected;
    public final int unreported;
    public final int dropped;
    public final int reconciled;
    public final ResponseAction claimAct;
    public final Object detail;
    public final boolean sessionLost;

    public RunReport(int sent, int failed, int unknown, int rejected, int unreported, int dropped,
                     int reconciled, ResponseAction claimAct, Object detail, boolean sessionLost) {
        this.sent = sent;
        this.failed = failed;
        this.unknown = unknown;
        this.rejected = rejected;
        this.unreported = unreported;
        this.dropped = dropped;
        this.reconciled = reconciled;
        this.claimAct = claimAct;
        this.detail = detail;
        this.sessionLost = sessionLost;
    }

    /** An empty report (every counter 0, no claim action); mask and flag are the defaults form. */
    public RunReport(int mask, boolean unused) {
        this(0, 0, 0, 0, 0, 0, 0, null, null, false);
    }

    /** Bit i of mask set keeps field i of r; a clear bit takes the given value (fields in declaration order). */
    public static RunReport copy(RunReport r, int sent, int failed, int unknown, int rejected, int unreported,
                                 int dropped, int reconciled, ResponseAction claimAct, Object detail,
                                 boolean sessionLost, int mask) {
        // Bits 0 to 9 follow field order, from sent at bit 0 to sessionLost at bit 9, and higher
        // bits are ignored. For example, mask 1023 reproduces r, mask 0 uses only the arguments,
        // and mask 1022 keeps all of r except sent, which takes the argument.
        return new RunReport(
                (mask & 1) != 0 ? r.sent : sent,
                (mask & 2) != 0 ? r.failed : failed,
                (mask & 4) != 0 ? r.unknown : unknown,
                (mask & 8) != 0 ? r.rejected : rejected,
                (mask & 16) != 0 ? r.unreported : unreported,
                (mask & 32) != 0 ? r.dropped : dropped,
                (mask & 64) != 0 ? r.reconciled : reconciled,
                (mask & 128) != 0 ? r.claimAct : claimAct,
                (mask & 256) != 0 ? r.detail : detail,
                (mask & 512) != 0 ? r.sessionLost : sessionLost);
    }

    /**
     * detail is left out, so the text never depends on what kind of object it holds.
     */
    @Override public String toString() {
        return "RunReport(sent=" + sent + ", failed=" + failed + ", unknown=" + unknown + ", rejected=" + rejected
                + ", unreported=" + unreported + ", dropped=" + dropped + ", reconciled=" + reconciled
                + ", claimAct=" + claimAct + ", sessionLost=" + sessionLost + ")";
    }
}
