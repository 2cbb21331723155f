/*
 * Immutable pair of int limits, min and max, with value equality on both fields.
 */
package app.calls;

public final class Bounds {
    public final int min;
    public final int max;

    public Bounds(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Bounds)) {
            return false;
        }
        Bounds other = (Bounds) o;
        if (min != other.min) {
            return false;
        }
        return max == other.max;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so Bounds(1, 2) hashes to 1 * 31 + 2 = 33.
        int result = Integer.hashCode(min) * 31;
        return Integer.hashCode(max) + result;
    }

    @Override
    public final String toString() {
        return "Bounds(min=" + min + ", max=" + max + ")";
    }
}
