/*
 * Writes a Map.Entry as two fields through the encoder context, key before value, with the
 * descriptors shared on ProtoEncoder; any other value type fails with ClassCastException.
 */
package app.sms.session;

import java.io.IOException;
import java.util.Map;

import encoding.MessageEncoder;
import encoding.MessageEncoderContext;

/** Encodes a map entry as a message: key as field 1, value as field 2 (kind 0). */
public final class MapEntryEncoder implements MessageEncoder {
    public final int kind;

    public MapEntryEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void encode(Object value, MessageEncoderContext context) throws IOException {
        Map.Entry entry = (Map.Entry) value;
        context.add(ProtoEncoder.keyDescriptor, entry.getKey());
        context.add(ProtoEncoder.valueDescriptor, entry.getValue());
    }
}
