package app.api;

/** Outcome of storing a freshly opened live session. */
public enum OpenResult {
    /** The run was stored with its session id; the heartbeat lane starts. */
    ACTIVE,
    /** The run is no longer active or live tracking is off; it is saved and superseded. */
    COMPENSATE,
    /** The stored run is another one; the opened server session is ended. */
    GONE,
    /** The run could not be written; the opened server session is ended. */
    STORAGE,
}
