/*
 * CloseOrReport variant that wraps one Outcome and hands equality and hashing to it.
 */
package app.upload;

import r5.g_2;

public final class Report extends CloseOrReport {
    public final Outcome outcome;

    public Report(Outcome outcome) {
        this.outcome = outcome;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Report)) {
            return false;
        }
        if (!g_2.a(this.outcome, ((Report) obj).outcome)) {
            return false;
        }
        return true;
    }

    /**
     * Calls outcome.hashCode directly, so a Report built with a null outcome throws here.
     */
    @Override
    public final int hashCode() {
        return this.outcome.hashCode();
    }

    @Override
    public final String toString() {
        return "Report(outcome=" + this.outcome + ")";
    }
}
