/*
 * Immutable upload result holding a status, optional sent and total part counts, and optional
 * error text. Equality compares all four fields, and hashCode folds them in that same order with
 * multiplier 31.
 */
package app.upload;

import r5.g_2;

public final class Outcome {
    public final String status;
    public final Integer partsSent;
    public final Integer partsTotal;
    public final String error;

    public Outcome(String status, Integer partsSent, Integer partsTotal, String error) {
        this.status = status;
        this.partsSent = partsSent;
        this.partsTotal = partsTotal;
        this.error = error;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Outcome)) {
            return false;
        }
        Outcome outcome = (Outcome) obj;
        if (!g_2.a(this.status, outcome.status)) {
            return false;
        }
        if (!g_2.a(this.partsSent, outcome.partsSent)) {
            return false;
        }
        if (!g_2.a(this.partsTotal, outcome.partsTotal)) {
            return false;
        }
        if (!g_2.a(this.error, outcome.error)) {
            return false;
        }
        return true;
    }

    /**
     * Requires a non-null status, because its hashCode is called directly; the nullable fields
     * count as 0. Example: status hash s with all other fields null gives s*31*31*31 = s*29791.
     */
    @Override
    public final int hashCode() {
        int statusHash = this.status.hashCode() * 31;
        Integer sent = this.partsSent;
        int sentHash = (statusHash + (sent == null ? 0 : sent.hashCode())) * 31;
        Integer total = this.partsTotal;
        int totalHash = (sentHash + (total == null ? 0 : total.hashCode())) * 31;
        String str = this.error;
        return totalHash + (str != null ? str.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Outcome(status=" + this.status + ", partsSent=" + this.partsSent + ", partsTotal=" + this.partsTotal + ", error=" + this.error + ")";
    }
}
