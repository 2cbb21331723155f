/*
 * Writes one object's fields into the given context; may throw IOException.
 */
package encoding;

import java.io.IOException;

/** Firebase encoders' ObjectEncoder. */
public interface MessageEncoder {
    void encode(Object value, MessageEncoderContext context) throws IOException;
}
