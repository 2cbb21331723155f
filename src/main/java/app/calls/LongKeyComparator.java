/*
 * Orders AllowlistRecord objects by id; any other argument type throws ClassCastException.
 */
package app.calls;

import java.util.Comparator;

public final class LongKeyComparator implements Comparator {
    @Override
    public final int compare(Object one, Object two) {
        Comparable left = ((AllowlistRecord) one).id;
        Comparable right = ((AllowlistRecord) two).id;
        return left == right ? 0 : left.compareTo(right);
    }
}
