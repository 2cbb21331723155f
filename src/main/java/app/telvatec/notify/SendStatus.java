package app.telvatec.notify;

/** Outcome of one SMS send as reported to the server (wire names: sent, failed, unknown). */
public enum SendStatus { SENT, FAILED, UNKNOWN }
