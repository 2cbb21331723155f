/*
 * Result of open or resume carrying the active snapshot; closing is non-null when open replaced a
 * session of another epoch or resume found a pending closing.
 */
package app.upload;

import app.hatip.core.SessionRecord;

/** The session is open; closing is a replaced session still to be closed, or null. */
public final class OpenedState extends SessionResult {
    public final SessionSnapshot state;
    public final SessionRecord closing;

    public OpenedState(SessionSnapshot state, SessionRecord closing) {
        this.state = state;
        this.closing = closing;
    }
}
