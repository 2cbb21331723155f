/*
 * Parallel arrays of ten slots each plus a count, starting empty.
 */
package n;

/** androidx.collection.SparseArrayCompat's storage: b = keys, c = values, d = size. */
public class k_2 {
    public int[] b = new int[10];
    public Object[] c = new Object[10];
    public int d;
}
