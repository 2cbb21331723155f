/*
 * Closed int range b..c built on a_2, where b > c means the range is empty. All empty ranges are
 * equal to each other and hash to -1, and e is the empty range 1..0.
 */
package v5;

public final class c_2 extends a_2 {

    public static final c_2 e = new c_2(1, 0, 1);

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof c_2)) {
            return false;
        }
        if (!isEmpty() || !((c_2) obj).isEmpty()) {
            c_2 other = (c_2) obj;
            if (this.b != other.b || this.c != other.c) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For a non-empty range, 2..5 gives 2*31 + 5 = 67.
        return (this.b * 31) + this.c;
    }

    @Override
    public final boolean isEmpty() {
        return this.b > this.c;
    }

    @Override
    public final String toString() {
        return this.b + ".." + this.c;
    }

    public c_2(int first, int last, int step) {
        super(first, last, step);
    }
}
