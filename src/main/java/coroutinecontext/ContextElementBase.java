/*
 * An abstract base whose constructor passes the key straight to the superclass, so subclasses only
 * choose their key.
 */
package coroutinecontext;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/** kotlin.coroutines.AbstractCoroutineContextElement. */
public abstract class ContextElementBase extends AbstractCoroutineContextElement {
    public ContextElementBase(CoroutineContext.Key<?> key) {
        super(key);
    }
}
