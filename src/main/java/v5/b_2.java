/*
 * Iterator over an integer progression from first to last by step. The constructor decides once
 * whether the progression is empty. nextInt returns the current value and advances, and when it
 * reaches last it clears the hasNext flag instead of advancing.
 */
package v5;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class b_2 implements Iterator, KMappedMarker {

    public final int b;

    public final int c;

    public boolean d;

    public int e;

    public b_2(int first, int last, int step) {
        this.b = step;
        this.c = last;
        boolean hasElements = true;
        // A positive step is empty when first > last, and a zero or negative step is empty when
        // first < last. Example: (1, 5, 2) yields 1, 3, 5. Stopping depends on last being first
        // plus a whole number of steps.
        if (step <= 0 ? first < last : first > last) {
            hasElements = false;
        }
        this.d = hasElements;
        this.e = !hasElements ? last : first;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.d;
    }

    @Override // java.util.Iterator
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    public final int nextInt() {
        int value = this.e;
        if (value != this.c) {
            this.e = this.b + value;
            return value;
        }
        if (!this.d) {
            throw new NoSuchElementException();
        }
        this.d = false;
        return value;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
