package b3;

/** kotlin.ranges.RangesKt: A = until, b = coerceIn. */
public final class a_2 {
    private a_2() {
    }

    public static v5.c_2 A(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return v5.c_2.e;
        }
        return new v5.c_2(from, to - 1, 1);
    }

    public static int b(int value, int minimum, int maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        }
        return value < minimum ? minimum : (value > maximum ? maximum : value);
    }
}
