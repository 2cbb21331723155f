/*
 * A constraint state that carries a stop reason; two instances are equal when their reasons are
 * equal.
 */
package app.constraints;

/** WorkManager's ConstraintsNotMet, with the stop reason. */
public final class ConstraintsNotMet extends ConstraintState {
    public final int reason;

    public ConstraintsNotMet(int reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        // This value equality lets distinctUntilChanged in WorkConstraintsTracker drop a repeat of
        // the same reason.
        return o instanceof ConstraintsNotMet && ((ConstraintsNotMet) o).reason == reason;
    }

    @Override
    public int hashCode() {
        return reason;
    }

    @Override
    public String toString() {
        return "ConstraintsNotMet(reason=" + reason + ")";
    }
}
