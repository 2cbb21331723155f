/*
 * A deferred stop of location tracking. The constructor captures the service and a result, and
 * invoke passes that result's reason and message to stopTracking, then returns Unit.
 */
package calling;

import app.api.Stopped;

import com.telvatec.app.location.LocationService;

import kotlin.jvm.functions.Function0;

/** Kind 3: the server or the session ended the run; stops the location service with its reason. */
public final class StateChangeTask implements Function0 {
    public final int kind;
    public final LocationService service;
    public final Object result;

    public StateChangeTask(int kind, LocationService service, Object result) {
        this.kind = kind;
        this.service = service;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        // The result must be a Stopped; any other value throws ClassCastException here.
        Stopped stopped = (Stopped) result;
        service.stopTracking(stopped.reason, stopped.message, true);
        return kotlin.Unit.INSTANCE;
    }
}
