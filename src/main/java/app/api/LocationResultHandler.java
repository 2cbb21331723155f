/*
 * Handles the result of the one-off current-location request made by RecheckRunnable. A fix goes
 * to the service's usual location handling under this run's generation. A null result queues a
 * heartbeat (StatusTask kind 0) on the service executor, guarded by the generation, so a stopped
 * or replaced run sends nothing.
 */
package app.api;

import android.location.Location;

import app.state.TrackerHolder;

import com.telvatec.app.location.LocationService;

import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function1;

public final class LocationResultHandler implements Function1 {
    public final LocationService service;
    public final int generation;

    public LocationResultHandler(LocationService service, int generation) {
        this.service = service;
        this.generation = generation;
    }

    @Override
    public final Object invoke(Object result) {
        Location location = (Location) result;
        LocationService service = this.service;
        int generation = this.generation;
        if (location != null) {
            TrackerHolder tracker = LocationService.tracker;
            service.handleLocation(location, generation);
        } else {
            // No location available: send a heartbeat instead.
            TrackingState tracker2 = service.sessionTracker;
            ExecutorService sender = service.executor;
            tracker2.runLaterIfCurrent(generation, sender, new StatusTask(service, generation, 0));
        }

        // Returns Unit, as a Kotlin Function1 callback must.
        return kotlin.Unit.INSTANCE;
    }
}
