/*
 * Callback that takes one status message string.
 */
package status;

/** Passes a status message on to the screen (the update flow's ValueCallbacks kind 9). */
public interface StatusReporter {
    void report(String message);
}
