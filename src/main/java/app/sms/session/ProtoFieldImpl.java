/*
 * Lets code create @ProtoField values that compare equal to reflected ones with the same tag.
 */
package app.sms.session;

import java.lang.annotation.Annotation;

/** An instance of @ProtoField (AtProtobuf's ProtobufImpl). */
public final class ProtoFieldImpl implements ProtoField {
    public final int tag;

    public ProtoFieldImpl(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return ProtoField.class;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProtoField && ((ProtoField) o).tag() == tag;
    }

    @Override
    public int hashCode() {
        // The Annotation contract sums, per member, 127 times the name's hash XOR the value's
        // hash; for one int member the value's hash is the int itself.
        return (127 * "tag".hashCode()) ^ tag;
    }
}
