/*
 * Holds four untyped references without checks; each consumer casts a field to the type named in
 * the comment, so a wrong argument fails only at that cast.
 */
package app.sync;

/**
 * What an SmsJobRunner works with: token the SessionTracker, log the step logger (app.util.TextFunctions kind 0,
 * invoke(String)), app the attempt SessionStore (primary active, secondary parked), store the SmsSink.
 */
public final class SyncHelper {
    public final Object token;
    public final Object log;
    public final Object app;
    public final Object store;

    public SyncHelper(Object token, Object log, Object app, Object store) {
        this.token = token;
        this.log = log;
        this.app = app;
        this.store = store;
    }
}
