/*
 * Request kinds that ResponseClassifier tells apart, and it also reads the ordinals of CLAIM and
 * BEGIN.
 */
package app.upload;

public enum RequestStage {
    CLAIM,
    BEGIN,
    RESULT,
    RECONCILE,
    LIVE_OPEN,
    LIVE_SAMPLE,
    LIVE_CLOSE,
    CLEANUP
}
