/*
 * Each overload takes a string, a long or a boolean and returns a context for chaining; each may
 * throw IOException.
 */
package encoding;

import java.io.IOException;

/** Firebase encoders' ValueEncoderContext: a value encodes itself as exactly one primitive. */
public interface ScalarEncoderContext {
    ScalarEncoderContext add(String value) throws IOException;

    ScalarEncoderContext add(long value) throws IOException;

    ScalarEncoderContext add(boolean value) throws IOException;
}
