/*
 * Receives the fused location updates registered by StartUpdatesTask. It passes the last location
 * of each batch to the service under the generation the callback was built with.
 */
package app.api;

import android.location.Location;

import app.state.TrackerHolder;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.telvatec.app.location.LocationService;

public final class ServiceLocationCallback extends LocationCallback {
    public final LocationService service;
    public final int generation;

    public ServiceLocationCallback(LocationService service, int generation) {
        this.service = service;
        this.generation = generation;
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        Location location = result.getLastLocation();

        // A batch with no last location is ignored.
        if (location != null) {
            TrackerHolder tracker = LocationService.tracker;
            service.handleLocation(location, generation);
        }
    }
}
