/*
 * Mutable holder of one call's number, contact name and status flags.
 */
package app.calls;

public final class CallInfo {
    public String phoneNumber;
    public String contactName;
    public boolean isCallback;
    public boolean handled;
    public boolean isCustomer;
}
