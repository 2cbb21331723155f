/*
 * Carries the BlockReason that says why no SIM can send, as a LookupResult answer.
 */
package app.telvatec.notify;

/** No SIM can send, for reason. */
public final class Blocked implements LookupResult {
    public final BlockReason reason;

    public Blocked(BlockReason reason) { this.reason = reason; }
}
