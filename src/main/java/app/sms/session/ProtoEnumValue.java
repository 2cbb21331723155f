/*
 * getNumber supplies the integer an encoder writes for a constant.
 */
package app.sms.session;

/** Firebase's ProtoEnum: an enum with its own wire number. */
public interface ProtoEnumValue {
    int getNumber();
}
