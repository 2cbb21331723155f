/*
 * Unchecked, so it passes through callers without a throws clause, and it carries only a message.
 */
package app.telvatec.notify;

/** A request failure that ends the whole run instead of being counted as status -1. */
public class FatalRequestException extends RuntimeException {
    public FatalRequestException(String message) { super(message); }
}
