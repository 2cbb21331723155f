/*
 * Lists the three stages a pending ask can be in.
 */
package app.calls;

public enum AskStage {
    ASKED,
    NOTIFIED,
    FORM;
}
