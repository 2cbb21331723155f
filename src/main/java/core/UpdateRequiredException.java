/*
 * An unchecked exception, so it passes through callers without throws clauses. Its message is
 * always the same fixed text.
 */
package core;

/** The server answered client_update_required: the app must be updated before it may continue. */
public class UpdateRequiredException extends RuntimeException {
    public UpdateRequiredException() { super("client_update_required"); }
}
