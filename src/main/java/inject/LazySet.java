/*
 * values stays null until it is built; until then, providers wait in pending, which is a
 * concurrent set.
 */
package inject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import providers.ValueProvider;

/** A set filled from providers (Firebase LazySet): pending providers until values is built. */
public final class LazySet {
    public volatile Set values;
    public final Set pending = ConcurrentHashMap.newKeySet();
}
