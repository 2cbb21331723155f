package app.sms.session;

import common.MapUtil;

import encoding.EncodeException;
import encoding.FieldSpec;
import encoding.MessageEncoder;
import encoding.MessageEncoderContext;
import encoding.ScalarEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** A MessageEncoderContext impl based on output stream. */
public final class ProtoEncoder implements MessageEncoderContext {

    /**
     * Key is field 1 and value is field 2, the protobuf layout for a map entry.
     */
    public static final FieldSpec keyDescriptor;

    public static final FieldSpec valueDescriptor;

    public static final Charset UTF8 = Charset.forName("UTF-8");

    static {
        HashMap keyProperties = MapUtil.mapOf(ProtoField.class, new ProtoFieldImpl(1));
        keyDescriptor = new FieldSpec("key", MapUtil.toUnmodifiable(keyProperties));
        HashMap valueProperties = MapUtil.mapOf(ProtoField.class, new ProtoFieldImpl(2));
        valueDescriptor = new FieldSpec("value", MapUtil.toUnmodifiable(valueProperties));
        // Set here, so the static field declared further down exists before any map is encoded.
        mapEntryEncoder = new MapEntryEncoder(0);
    }

    /**
     * Not final, because encodeMessage swaps it for a byte counter during its first pass.
     */
    public OutputStream output;
    public final HashMap<Class<?>, MessageEncoder> messageEncoders;

    public final HashMap<Class<?>, ScalarEncoder> scalarEncoders;

    public final MessageEncoder fallbackEncoder;

    /**
     * One shared context, reset for every scalar-encoded value.
     */
    public final ProtoValueContext valueContext = new ProtoValueContext(this);

    public ProtoEncoder(final ByteArrayOutputStream output, final HashMap messageEncoders,
                 final HashMap scalarEncoders, final MessageEncoder fallbackEncoder) {
        this.output = output;
        this.messageEncoders = messageEncoders;
        this.scalarEncoders = scalarEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    @Override
    public final MessageEncoderContext add(FieldSpec field, Object value) throws IOException {
        encodeValue(field, value, true);
        return this;
    }

    @Override
    public final MessageEncoderContext addInt(FieldSpec field, int value) throws IOException {
        encodeIntField(field, value, true);
        return this;
    }

    @Override
    public final MessageEncoderContext addLong(FieldSpec field, long value) throws IOException {
        // Zero is omitted, as protobuf does for default values. The key is tag << 3 with wire type
        // 0 (varint); tag 3 gives key byte 0x18.
        if (value == 0) {
            return this; // skip default values
        }
        ProtoField intEncoding = (ProtoField) field.properties.get(ProtoField.class);
        if (intEncoding == null) {
            throw new EncodeException("Field has no @Protobuf config");
        }
        writeVarint32(((ProtoFieldImpl) intEncoding).tag << 3);
        writeVarint64(value);
        return this;
    }

    // Encodes the key and value of map entries.
    public static final MapEntryEncoder mapEntryEncoder;

    /**
     * Throws EncodeException when the field has no ProtoField property.
     */
    public static int getFieldNumber(FieldSpec field) {
        ProtoField intEncoding = (ProtoField) field.properties.get(ProtoField.class);
        if (intEncoding == null) {
            throw new EncodeException("Field has no @Protobuf config");
        }
        return ((ProtoFieldImpl) intEncoding).tag;
    }

    public final void encodeIntField(FieldSpec field, int value, boolean skipDefault) throws IOException {
        // With skipDefault false a zero is still written, as key plus a single 0x00 byte.
        if (skipDefault && value == 0) {
            return; // skip default values
        }
        ProtoField intEncoding = (ProtoField) field.properties.get(ProtoField.class);
        if (intEncoding == null) {
            throw new EncodeException("Field has no @Protobuf config");
        }
        writeVarint32(((ProtoFieldImpl) intEncoding).tag << 3);
        // A negative int takes five bytes here, because the unsigned shift empties the 32-bit
        // value after five 7-bit groups.
        writeVarint32(value);
    }

    @SuppressWarnings("unchecked")
    public final void encodeValue(FieldSpec field, Object value, boolean skipDefault) throws IOException {
        // Null is omitted even when skipDefault is false.
        if (value == null) {
            return; // nothing to do.
        }

        if (value instanceof CharSequence) {
            CharSequence str = (CharSequence) value;
            if (skipDefault && str.length() == 0) {
                return; // skip default values
            }
            // Wire type 2, length-delimited. The length is the UTF-8 byte count, not the char
            // count: "é" has length 1 but 2 bytes.
            writeVarint32((getFieldNumber(field) << 3) | 2);
            byte[] strBytes = str.toString().getBytes(UTF8);
            writeVarint32(strBytes.length);
            output.write(strBytes);
            return; // done with string.
        } else if (value instanceof Collection<?>) {
            // Elements become repeated entries under the same tag with skipDefault false, so zero
            // and empty elements are kept. Null elements are still dropped. An empty collection
            // writes nothing.
            Collection<?> collection = (Collection<?>) value;
            for (Object elem : collection) {
                encodeValue(field, elem, false);
            }
            return; // done with collection.
        } else if (value instanceof Map<?, ?>) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            // Each entry becomes a nested message under the map field's tag, even when both key
            // and value are default.
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                encodeMessage(mapEntryEncoder, field, entry, false);
            }
            return; // done with map.
        } else if (value instanceof Double) {
            double doubleValue = (double) value;
            // -0.0 also compares equal to 0, so negative zero is omitted too.
            if (skipDefault && doubleValue == 0) {
                return; // skip default values
            }
            // Wire type 1: eight bytes, little-endian.
            writeVarint32((getFieldNumber(field) << 3) | 1);
            output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
            return; // done with double.
        } else if (value instanceof Float) {
            float floatValue = (float) value;
            if (skipDefault && floatValue == 0) {
                return; // skip default values
            }
            // Wire type 5: four bytes, little-endian.
            writeVarint32((getFieldNumber(field) << 3) | 5);
            output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
            return; // done with float
        } else if (value instanceof Number) {
            // Other Number types go through longValue(), so any fractional part is dropped and
            // negative values take ten varint bytes.
            Number numberValue = (Number) value;
            long number = numberValue.longValue();
            if (skipDefault && number == 0) {
                return; // skip default values
            }
            ProtoField intEncoding = (ProtoField) field.properties.get(ProtoField.class);
            if (intEncoding == null) {
                throw new EncodeException("Field has no @Protobuf config");
            }
            writeVarint32(((ProtoFieldImpl) intEncoding).tag << 3);
            writeVarint64(number);
            return; // done with long.
        } else if (value instanceof Boolean) {
            // Booleans are written as varint 1 or 0; false is omitted when skipDefault is true.
            encodeIntField(field, ((Boolean) value) ? 1 : 0, skipDefault);
            return; // done with boolean
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            if (skipDefault && bytes.length == 0) {
                return; // skip default values
            }
            writeVarint32((getFieldNumber(field) << 3) | 2);
            writeVarint32(bytes.length);
            output.write(bytes);
            return; // done with byte array.
        }

        // Lookup uses the exact runtime class, so subclasses of a registered type are not matched.
        MessageEncoder me = messageEncoders.get(value.getClass());
        if (me != null) {
            encodeMessage(me, field, value, skipDefault);
            return; // done with message.
        }

        ScalarEncoder se = scalarEncoders.get(value.getClass());
        if (se != null) {
            ProtoValueContext context = valueContext;
            context.encoded = false;
            context.field = field;
            context.skipDefault = skipDefault;
            se.encode(value, context);
            return; // done with value
        }
        // Checked before Enum, so enums that declare their own numbers use them instead of
        // ordinal(). Both paths pass true, so value 0 is omitted even inside collections.
        if (value instanceof ProtoEnumValue) {
            encodeIntField(field, ((ProtoEnumValue) value).getNumber(), true);
            return; // done
        }
        if (value instanceof Enum<?>) {
            encodeIntField(field, ((Enum<?>) value).ordinal(), true);
            return; // done with enum.
        }
        // Anything unmatched is encoded as a nested message by the fallback encoder.
        encodeMessage(fallbackEncoder, field, value, skipDefault);
    }

    // Writes tag, length (of the referred message) and message itself.
    public final void encodeMessage(
            MessageEncoder encoder, FieldSpec field, Object value, boolean skipDefault)
            throws IOException {
        // Two passes: the length prefix must come before the bytes, so the message is first
        // encoded only to count them. encoder.encode therefore runs twice and must produce the
        // same bytes both times.
        SizeCountingStream messageSizeEstimator = new SizeCountingStream();
        messageSizeEstimator.count = 0L;
        long length;
        try {
            OutputStream finalOutput = output;
            output = messageSizeEstimator; // swap
            try {
                encoder.encode(value, this);
            } finally {
                // Restored in finally, so a throwing first pass still leaves the real stream in
                // place.
                output = finalOutput; // restore
            }
            length = messageSizeEstimator.count;
        } catch (Throwable throwable) {
            try {
                messageSizeEstimator.close();
            } catch (Throwable suppressed) {
                throwable.addSuppressed(suppressed);
            }
            throw throwable;
        }
        messageSizeEstimator.close();
        // An empty message is omitted only with skipDefault. Inside collections and maps it is
        // written as key plus length 0.
        if (skipDefault && length == 0) {
            return; // skip default message.
        }
        writeVarint32((getFieldNumber(field) << 3) | 2);
        writeVarint64(length);
        // Encode again but this time write output to the actual target output.
        encoder.encode(value, this);
    }

    /**
     * Writes an int32 value, varint encoded, one byte at a time.
     */
    public final void writeVarint32(int value) throws IOException {
        // Low 7 bits first, with the high bit marking more bytes to come. 300 becomes 0xAC 0x02.
        while ((value & ~0x7F) != 0) {
            output.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write(value & 0x7F);
    }

    /**
     * Writes an int64 value, varint encoded, one byte at a time.
     */
    public final void writeVarint64(long value) throws IOException {
        // A negative long always takes ten bytes, since all 64 bits must be emitted.
        while ((value & ~0x7FL) != 0) {
            output.write((((int) value) & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write(((int) value) & 0x7F);
    }
}
