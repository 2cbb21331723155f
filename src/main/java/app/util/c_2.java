/*
 * Sequence holding two function objects, b and c; each iterator call builds a fresh
 * SequenceIterator on this object.
 */
package app.util;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** kotlin.sequences.GeneratorSequence: b = seed function (Function0), c = next function (Function1). */
public final class c_2 implements Sequence<Object> {
    public final Object b;
    public final Object c;

    public c_2(Object seed, Object next) {
        this.b = seed;
        this.c = next;
    }

    @Override
    public Iterator<Object> iterator() {
        return new SequenceIterator(this);
    }
}
