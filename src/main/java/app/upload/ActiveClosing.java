/*
 * Two-value state, ACTIVE or CLOSING, without SessionState's CLOSED value.
 */
package app.upload;

public enum ActiveClosing {
    ACTIVE,
    CLOSING
}
