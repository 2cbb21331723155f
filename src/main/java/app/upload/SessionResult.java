package app.upload;

/** What SessionTracker.open/resume/clearAuthentication did: OpenedState, ClosedState or ConflictState. */
public abstract class SessionResult {
}
