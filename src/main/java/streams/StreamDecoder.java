/*
 * Reads one value from an input stream; may throw IOException.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;

/** Decodes one value from a stream. */
public interface StreamDecoder {
    Object decode(InputStream input) throws IOException;
}
