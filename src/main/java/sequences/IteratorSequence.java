package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** kotlin Iterator.asSequence(): a sequence over the given iterator. */
public final class IteratorSequence implements Sequence<Object> {
    private final Iterator iterator;

    public IteratorSequence(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<Object> iterator() {
        return iterator;
    }
}
