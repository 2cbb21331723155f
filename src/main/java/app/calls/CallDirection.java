package app.calls;

/** Which way the asked-about call went; stored by name in the pending ask. */
public enum CallDirection {
    INCOMING,
    OUTGOING;
}
