/*
 * Writes exactly one scalar for field through the owning ProtoEncoder. The caller sets field and
 * skipDefault before use, and encoded must be cleared before the context is reused, since a second
 * add throws EncodeException.
 */
package app.sms.session;

import java.io.IOException;

import encoding.EncodeException;
import encoding.FieldSpec;
import encoding.ScalarEncoderContext;

/** Firebase's ProtobufValueEncoderContext: writes one value for the current field. */
public final class ProtoValueContext implements ScalarEncoderContext {
    public boolean encoded;
    public FieldSpec field;
    public boolean skipDefault;
    public final ProtoEncoder encoder;

    public ProtoValueContext(ProtoEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * The flag is set before encoding, so even a write that throws leaves the context marked as
     * used.
     */
    private void checkNotUsed() {
        if (encoded) {
            throw new EncodeException("Cannot encode a second value in the ValueEncoderContext");
        }
        encoded = true;
    }

    @Override
    public ScalarEncoderContext add(String value) throws IOException {
        checkNotUsed();
        encoder.encodeValue(field, value, skipDefault);
        return this;
    }

    @Override
    public ScalarEncoderContext add(long value) throws IOException {
        checkNotUsed();
        encoder.encodeValue(field, value, skipDefault);
        return this;
    }

    @Override
    public ScalarEncoderContext add(boolean value) throws IOException {
        checkNotUsed();
        // Booleans are written as the int values 1 and 0.
        encoder.encodeIntField(field, value ? 1 : 0, skipDefault);
        return this;
    }
}
