/*
 * The three send phases INTENT, SENDING and REPORT, as enum constants.
 */
package app.upload;

public enum SendStage {
    INTENT,
    SENDING,
    REPORT
}
