/*
 * RUNTIME retention keeps tag readable by reflection while the program runs.
 */
package app.sms.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Firebase's @Protobuf: the field number of a FieldSpec. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtoField {
    int tag();
}
