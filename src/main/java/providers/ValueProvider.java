/*
 * Single-method supplier of an object, which may be null.
 */
package providers;

/** A provider of a value (javax.inject.Provider). */
public interface ValueProvider {
    Object get();
}
