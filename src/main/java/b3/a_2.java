/*
 * A(2, 5) builds v5.c_2(2, 4, 1), because subtracting one makes the upper bound inclusive.
 */
package b3;

/** kotlin.ranges.RangesKt: A = until. */
public final class a_2 {
    private a_2() {
    }

    public static v5.c_2 A(int from, int to) {
        // Integer.MIN_VALUE - 1 would wrap to Integer.MAX_VALUE, so the preset v5.c_2.e is
        // returned instead.
        if (to <= Integer.MIN_VALUE) {
            return v5.c_2.e;
        }
        return new v5.c_2(from, to - 1, 1);
    }
}
