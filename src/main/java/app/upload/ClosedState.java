/*
 * Result of resume or clearAuthentication when no session is active; closing carries a session the
 * caller should still close.
 */
package app.upload;

import app.hatip.core.SessionRecord;

/** No session is open; closing is a session still to be closed, or null. */
public final class ClosedState extends SessionResult {
    public final SessionRecord closing;

    public ClosedState(SessionRecord closing) {
        this.closing = closing;
    }
}
