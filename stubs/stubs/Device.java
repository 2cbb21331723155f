/*
 * Hands the app a fused location client and a settings client that work from LocationManager's GPS
 * provider and two static switches; fix, processDied and reset drive them from a test. Callbacks
 * registered through any client share one static map, so a test that skips reset carries them
 * over.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.DeviceOrientationListener;
import com.google.android.gms.location.DeviceOrientationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.robolectric.Shadows;

/**
 * STAND-IN for the device's part of Google Play services (the Play services app and its fused
 * location provider process), which cannot run under Robolectric. The app keeps calling the real
 * client library's public API (LocationServices, FusedLocationProviderClient, SettingsClient,
 * GoogleApiAvailability, Tasks); ShadowLocationServices and ShadowGoogleApiAvailability (installed in
 * src/test/resources/robolectric.properties) hand it these stand-ins:
 * - availability: {@link #playServices} (true = Play services installed and up to date, code 0);
 * - fused location: fixes come from Android's LocationManager (GPS provider), which Robolectric's
 *   ShadowLocationManager feeds; {@link #fix} is the device getting one;
 * - settings: high accuracy is "satisfied" when location is on and {@link #accuracy} (Google location
 *   accuracy) is on; otherwise the check fails with a ResolvableApiException whose resolution opens the
 *   location settings screen.
 */
public final class Device {
    /** Whether Google Play services is available on this device. */
    public static volatile boolean playServices = true;
    /** Google location accuracy (the "improve location accuracy" switch of Play services). */
    public static volatile boolean accuracy = true;

    private Device() {
    }

    /** The device gets a location fix now (GPS provider; time and elapsed time of the fix are now). */
    public static void fix(Context context, double lat, double lng, float accuracyM) {
        LocationManager lm = context.getSystemService(LocationManager.class);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracyM);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(lm).simulateLocation(location);
    }

    /**
     * The app's process died: Play services drops its location requests (a sticky restart then
     * registers anew).
     */
    public static void processDied(Context context) {
        LocationManager lm = context.getSystemService(LocationManager.class);
        for (LocationListener listener : Fused.LISTENERS.values()) {
            lm.removeUpdates(listener);
        }
        Fused.LISTENERS.clear();
    }

    /** Back to a device with Play services and location accuracy on, and no requests. */
    public static void reset() {
        playServices = true;
        accuracy = true;
        Fused.LISTENERS.clear();
    }

    static FusedLocationProviderClient fused(Context context) {
        return new Fused(context.getApplicationContext());
    }

    static SettingsClient settings(Context context) {
        return new Settings(context.getApplicationContext());
    }

    /** The fused provider, answered from LocationManager's GPS provider. */
    static final class Fused implements FusedLocationProviderClient {
        /** Registered callbacks and their LocationManager listeners (one device, shared by all clients). */
        static final Map<LocationCallback, LocationListener> LISTENERS = new ConcurrentHashMap<>();
        private final Context context;

        Fused(Context context) {
            this.context = context;
        }

        private LocationManager lm() {
            return context.getSystemService(LocationManager.class);
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener listener = location ->
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            LocationListener old = LISTENERS.put(callback, listener);
            if (old != null) lm().removeUpdates(old);
            lm().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = LISTENERS.remove(callback);
            if (listener != null) lm().removeUpdates(listener);
            return Tasks.forResult(null);
        }

        /**
         * A fix no older than the request's max age from the last known one, else the next fix; null
         * when none comes within the request's duration (at most 30 s, as on a device).
         */
        @Override
        public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
            Location last = lm().getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null && (SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos()) / 1_000_000
                    <= request.getMaxUpdateAgeMillis()) {
                return Tasks.forResult(last);
            }
            TaskCompletionSource<Location> result = new TaskCompletionSource<>();
            Handler main = new Handler(Looper.getMainLooper());
            LocationListener[] once = new LocationListener[1];
            Runnable timeout = () -> {
                lm().removeUpdates(once[0]);
                result.trySetResult(null);
            };
            once[0] = location -> {
                lm().removeUpdates(once[0]);
                main.removeCallbacks(timeout);
                result.trySetResult(location);
            };
            lm().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, once[0], Looper.getMainLooper());
            main.postDelayed(timeout, Math.min(request.getDurationMillis(), 30_000L));
            return result.getTask();
        }

        @Override
        public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
            return getCurrentLocation(new CurrentLocationRequest.Builder().setPriority(priority).build(), token);
        }

        @Override
        public Task<Location> getLastLocation() {
            return Tasks.forResult(lm().getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        @Override
        public Task<Location> getLastLocation(LastLocationRequest request) {
            return getLastLocation();
        }

        @Override
        public Task<LocationAvailability> getLocationAvailability() {
            return unsupported();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, com.google.android.gms.location.LocationListener listener) {
            return unsupported();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, com.google.android.gms.location.LocationListener listener, Looper looper) {
            return unsupported();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
            return unsupported();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
            return unsupported();
        }

        @Override
        public Task<Void> removeLocationUpdates(com.google.android.gms.location.LocationListener listener) {
            return unsupported();
        }

        @Override
        public Task<Void> removeLocationUpdates(PendingIntent intent) {
            return unsupported();
        }

        @Override
        public Task<Void> flushLocations() {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> setMockMode(boolean mockMode) {
            return unsupported();
        }

        @Override
        public Task<Void> setMockLocation(Location location) {
            return unsupported();
        }

        @Override
        public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request, Executor executor, DeviceOrientationListener listener) {
            return unsupported();
        }

        @Override
        public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request, DeviceOrientationListener listener, Looper looper) {
            return unsupported();
        }

        @Override
        public Task<Void> removeDeviceOrientationUpdates(DeviceOrientationListener listener) {
            return unsupported();
        }

        @Override
        public ApiKey getApiKey() {
            return null;
        }
    }

    /** The location settings check of Play services. */
    static final class Settings implements SettingsClient {
        private final Context context;

        Settings(Context context) {
            this.context = context;
        }

        @Override
        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            boolean on = context.getSystemService(LocationManager.class).isLocationEnabled();
            if (on && accuracy) {
                LocationSettingsStates states = new LocationSettingsStates(true, true, true, true, true, true);
                return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
            }
            // The resolution goes straight to the system location settings screen rather than to
            // the dialog Play services would show.
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(new Status(6, "RESOLUTION_REQUIRED", resolution)));
        }

        @Override
        public Task<Boolean> isGoogleLocationAccuracyEnabled() {
            return Tasks.forResult(accuracy);
        }

        @Override
        public ApiKey getApiKey() {
            return null;
        }
    }

    private static <T> Task<T> unsupported() {
        return Tasks.forException(new ApiException(new Status(17, "API_UNAVAILABLE")));
    }
}
