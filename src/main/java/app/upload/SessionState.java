/*
 * Three session states, ACTIVE, CLOSING and CLOSED, which adds CLOSED to ActiveClosing's pair.
 */
package app.upload;

public enum SessionState {
    ACTIVE,
    CLOSING,
    CLOSED
}
