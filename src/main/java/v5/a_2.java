/*
 * An arithmetic progression of ints. The constructor rejects a zero step and Int.MIN_VALUE, and
 * moves last back to the final value the step actually reaches.
 */
package v5;

import java.util.Iterator;

/** kotlin.ranges.IntProgression: b = first, c = last (reachable in whole steps), d = step. */
public class a_2 implements Iterable<Integer>, kotlin.jvm.internal.markers.KMappedMarker {
    public final int b;
    public final int c;
    public final int d;

    public a_2(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.b = first;
        // With first 1, last 10 and step 4, the values are 1, 5 and 9, so c is 9.
        this.c = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(first, last, step);
        this.d = step;
    }

    public boolean isEmpty() {
        // Empty when the step runs away from last: both (5, 1, step 1) and (1, 5, step -1) hold no
        // values.
        return d > 0 ? b > c : b < c;
    }

    @Override
    public Iterator iterator() {
        return new b_2(b, c, d);
    }
}
