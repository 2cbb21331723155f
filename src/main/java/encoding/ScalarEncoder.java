/*
 * Turns one value into a primitive through the given context; may throw IOException.
 */
package encoding;

import java.io.IOException;

/** Firebase encoders' ValueEncoder. */
public interface ScalarEncoder {
    void encode(Object value, ScalarEncoderContext context) throws IOException;
}
