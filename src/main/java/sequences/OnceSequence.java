package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin Sequence.constrainOnce(): the sequence can be iterated only once. */
public final class OnceSequence implements Sequence<Object> {
    private final Sequence<Object> once;

    public OnceSequence(Sequence<Object> sequence) {
        this.once = SequencesKt.constrainOnce(sequence);
    }

    @Override
    public Iterator<Object> iterator() {
        return once.iterator();
    }
}
