/*
 * Receives an object's fields one at a time; each add returns a context so calls can be chained,
 * and each may throw IOException.
 */
package encoding;

import java.io.IOException;

/** Firebase encoders' ObjectEncoderContext. */
public interface MessageEncoderContext {
    MessageEncoderContext add(FieldSpec field, Object value) throws IOException;

    MessageEncoderContext addInt(FieldSpec field, int value) throws IOException;

    MessageEncoderContext addLong(FieldSpec field, long value) throws IOException;
}
