/*
 * Singleton result: the private constructor leaves INSTANCE as the only value, so callers can
 * compare by identity.
 */
package app.upload;

/** The stored session has another epoch than the caller expected; nothing was changed. */
public final class ConflictState extends SessionResult {
    public static final ConflictState INSTANCE = new ConflictState();

    private ConflictState() {
    }
}
