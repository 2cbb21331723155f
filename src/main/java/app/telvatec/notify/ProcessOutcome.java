/*
 * The four outcome values that one processing pass can report.
 */
package app.telvatec.notify;

public enum ProcessOutcome { NOTHING, DONE, STALE, FAILED }
