/*
 * Callback that takes a single result object.
 */
package handlers;

/** Receives a result produced for a context (TaskRunnable kind 16). */
public interface ServiceCallback {
    void onResult(Object result);
}
