/*
 * Immutable decline count plus last decline time, compared by value.
 */
package app.calls;

public final class DeclineRecord {
    public final int declines;
    public final long lastAt;

    public DeclineRecord(int declines, long lastAt) {
        this.declines = declines;
        this.lastAt = lastAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeclineRecord)) {
            return false;
        }
        DeclineRecord other = (DeclineRecord) obj;
        return this.declines == other.declines && this.lastAt == other.lastAt;
    }

    @Override
    public final int hashCode() {
        // For example, declines 2 and lastAt 5 give 2*31+5 = 67.
        int hashCode = Integer.hashCode(this.declines) * 31;
        return Long.hashCode(this.lastAt) + hashCode;
    }

    @Override
    public final String toString() {
        return "Entry(declines=" + this.declines + ", lastAt=" + this.lastAt + ")";
    }
}
