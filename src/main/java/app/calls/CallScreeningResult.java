/*
 * Fixed set of eleven result constants, declared from SESSION to IN_CONTACTS.
 */
package app.calls;

public enum CallScreeningResult {
    SESSION,
    DISABLED,
    NO_DIRECTORY,
    NO_NUMBER,
    CUSTOMER,
    NOT_SAVEABLE,
    NO_PERMISSION,
    SKIPPED,
    NO_CONTACTS_PERMISSION,
    NOT_CALLBACK,
    IN_CONTACTS;
}
