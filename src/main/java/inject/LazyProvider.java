/*
 * A provider whose target can be replaced later. get reads the volatile delegate on every call, so
 * other threads see a replacement; until then, UNSET makes get return null.
 */
package inject;

import compat.PendingHandler;
import providers.ValueProvider;

/** A provider set once later (Firebase OptionalProvider): delegate starts as UNSET. */
public final class LazyProvider implements ValueProvider {
    public static final ValueProvider UNSET = () -> null;

    public PendingHandler handler;
    public volatile ValueProvider delegate;

    public LazyProvider(PendingHandler handler, ValueProvider delegate) {
        this.handler = handler;
        this.delegate = delegate;
    }

    @Override
    public Object get() {
        return delegate.get();
    }
}
