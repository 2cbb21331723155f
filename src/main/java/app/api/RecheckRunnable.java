/*
 * Watchdog that one tracking generation posts on the service handler every 30 seconds. Each run
 * exits if the generation is no longer current. Past the 12-hour limit it hands off to
 * ComponentFactory kind 2 on the main executor. Otherwise it asks for a fresh fix when none
 * arrived recently, then reposts itself.
 */
package app.api;

import android.location.Location;
import android.os.Handler;
import android.os.WorkSource;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.telvatec.app.location.LocationService;

import java.util.concurrent.Executor;

public final class RecheckRunnable implements Runnable {
    public final LocationService service;

    public final int generation;

    public RecheckRunnable(LocationService service, int generation) {
        this.service = service;
        this.generation = generation;
    }

    @Override
    public final void run() {
        LocationService service = this.service;
        int generation = this.generation;
        if (service.sessionTracker.isCurrent(generation)) {
            if (service.sessionTracker.isExpired()) {
                // 12-hour limit reached
                service.sessionTracker.runIfCurrent(generation, (Executor) service.mainExecutor.getValue(), new ComponentFactory(service, 2));
            } else {
                TrackingState tracker = service.sessionTracker;
                // Staleness counts from the later of the last accepted sample and the run start,
                // so a new run also gets 75 s of grace. Example: startedAt 1000, lastSeenTime 0
                // and clock 76000 give 75000, which triggers a request.
                if (tracker.enabled && ((Number) tracker.clock.invoke()).longValue() - Math.max(tracker.lastSeenTime, tracker.startedAt) >= 75000L) {
                    // No recent fix: ask once for the current location.
                    int priority = service.locationPriority;
                    // A max update age of 0 asks for a new fix rather than a cached one.
                    // LocationResultHandler handles the result on the main thread.
                    CurrentLocationRequest request = new CurrentLocationRequest.Builder().setMaxUpdateAgeMillis(0L).setPriority(priority).build();
                    FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(service);
                    Task<Location> task = client.getCurrentLocation(request, null);
                    LocationResultHandler callback = new LocationResultHandler(service, generation);
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, callback::invoke);
                }

                Handler handler = service.handler;

                // A null handler ends the repost chain. A stale or expired generation ends it too,
                // since those branches return without reposting.
                if (handler != null) {
                    handler.postDelayed(new RecheckRunnable(service, generation), 30000L);
                }
            }
        }
    }
}
