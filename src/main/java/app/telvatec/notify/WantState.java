/*
 * Immutable desired on/off value tagged with a generation number, compared and hashed by both
 * fields.
 */
package app.telvatec.notify;

/** İstenen açık/kapalı durumu ve nesil numarası. */
public final class WantState {
    public final boolean on;
    public final long gen;

    /**
     * Arguments come as (gen, on), the opposite of the field and toString order.
     */
    public WantState(long gen, boolean on) { this.on = on; this.gen = gen; }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WantState)) return false;
        WantState other = (WantState) obj;
        if (on != other.on) return false;
        return gen == other.gen;
    }

    @Override public int hashCode() {
        // Flag hash (1231 or 1237) times 31, plus the Long hash of gen.
        return Boolean.hashCode(on) * 31 + Long.hashCode(gen);
    }

    @Override public String toString() { return "Want(on=" + on + ", gen=" + gen + ")"; }
}
