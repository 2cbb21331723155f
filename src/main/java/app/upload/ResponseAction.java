/*
 * Actions that ResponseClassifier.classify returns for each request response.
 */
package app.upload;

public enum ResponseAction {
    OK,
    RETRY,
    KEEP,
    STOP_NEW_WORK,
    HOLD,
    DROP_NOT_SENT,
    RECONCILE,
    PARK,
    STOP_TRACKING,
    WARN_CONTINUE,
    UPDATE_REQUIRED,
    NOT_SENDER
}
