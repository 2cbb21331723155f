/*
 * Unchecked, so callers need not declare it; the cause travels with the message.
 */
package app.hatip.core;

/** The stored session could not be read or written. */
public final class SessionWriteException extends RuntimeException {
    public SessionWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
