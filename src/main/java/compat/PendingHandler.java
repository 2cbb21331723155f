/*
 * A single-method interface, so it can be implemented with a lambda that takes the ValueProvider.
 */
package compat;

import providers.ValueProvider;

/** Waits for a provider that becomes available later (Firebase Deferred.DeferredHandler). */
public interface PendingHandler {
    void handle(ValueProvider provider);
}
