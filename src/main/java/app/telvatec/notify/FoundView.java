/*
 * Wraps the ServerView the server returned for an attempt, as a LookupResult answer.
 */
package app.telvatec.notify;

import app.upload.ServerView;

/** The server's view of an attempt. */
public final class FoundView implements LookupResult {
    public final ServerView view;

    public FoundView(ServerView view) { this.view = view; }
}
