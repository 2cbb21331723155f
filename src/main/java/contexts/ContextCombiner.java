/*
 * A static form of the context plus operator, usable from Java. Elements of second replace
 * elements of first that have the same key.
 */
package contexts;

import kotlin.coroutines.CoroutineContext;

/** CoroutineContext.plus. */
public final class ContextCombiner {
    private ContextCombiner() {
    }

    public static CoroutineContext plus(CoroutineContext first, CoroutineContext second) {
        return first.plus(second);
    }
}
