package app.telvatec.notify;

/** Answer of a lookup: SimReady/Blocked for the SIM, FoundView/NotFound for the server's attempt view. */
public interface LookupResult {
}
