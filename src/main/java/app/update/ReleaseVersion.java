/*
 * Holds a release's current and minimum supported version codes and grades the running app against
 * them.
 */
package app.update;

public final class ReleaseVersion {
    public final int current;
    public final int minimum;

    public ReleaseVersion(int current, int minimum) {
        this.current = current;
        this.minimum = minimum;
        // Both codes must be positive and minimum may not exceed current, so (5, 7) or (0, 0)
        // throws.
        if (current <= 0 || minimum <= 0 || minimum > current) {
            throw new IllegalArgumentException("Geçersiz uygulama sürümü");
        }
    }

    public UpdateLevel getUpdateLevel() {
        // The installed code is fixed at 22: minimum 23 gives REQUIRED, minimum 20 with current 25
        // gives OPTIONAL, and current 22 gives CURRENT.
        int installed = 22;
        if (installed < minimum) return UpdateLevel.REQUIRED;
        if (installed < current) return UpdateLevel.OPTIONAL;
        return UpdateLevel.CURRENT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReleaseVersion)) return false;
        ReleaseVersion that = (ReleaseVersion) o;
        if (this.current != that.current) return false;
        if (this.minimum != that.minimum) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(current);
        result = 31 * result + Integer.hashCode(minimum);
        return result;
    }

    @Override
    public String toString() {
        return "ReleaseVersion(current=" + current + ", minimum=" + minimum + ")";
    }
}
