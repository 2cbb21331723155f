/*
 * Unchecked encoding failure that carries only a message.
 */
package encoding;

/** Firebase encoders' EncodingException. */
public final class EncodeException extends RuntimeException {
    public EncodeException(String message) {
        super(message);
    }
}
