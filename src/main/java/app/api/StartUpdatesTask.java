/*
 * Runs on the main executor after a session start and decides, for one generation, whether to
 * start location updates, do nothing or stop tracking. To start, it restores the run's start time
 * from the stored boot stamp and stops at once if the 12-hour limit has passed. Otherwise it
 * creates a "konum" looper thread and handler, registers a ServiceLocationCallback for fused
 * updates and posts the first RecheckRunnable 30 s later.
 */
package app.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.WorkSource;

import app.devicesetup.RunTracker;
import app.system.BootId;
import app.upload.BootTime;
import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.TrackingRun;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telvatec.app.location.LocationService;

import kotlin.jvm.functions.Function0;

public final class StartUpdatesTask implements Function0 {
	public final LocationService service;
	public final int generation;
	public final SessionSnapshot session;
	public final TrackingRun run;

	public StartUpdatesTask(LocationService service, int generation, SessionSnapshot session, TrackingRun run) {
		this.service = service;
		this.generation = generation;
		this.session = session;
		this.run = run;
	}

	@Override
	public final Object invoke() {
		LocationService service = this.service;
		int generation = this.generation;
		SessionSnapshot state = this.session;
		TrackingRun run = this.run;
		TrackingState tracker = service.sessionTracker;
		boolean hasListener = service.locationListener != null;
		boolean sessionCurrent = SessionProvider.INSTANCE.session(service).isCurrent(state);
		SessionAction action;
		// SKIP is checked first, so an existing listener prevents a second registration. STOP
		// applies only to a current, enabled tracker whose session is no longer current.
		if (tracker.stopped || generation != tracker.generation || !tracker.enabled || hasListener) {
			action = SessionAction.SKIP;
		} else if (!sessionCurrent) {
			action = SessionAction.STOP;
		} else {
			action = SessionAction.START;
		}

		boolean disallowed = false;
		// The cases follow ordinal order: 0 START, 1 SKIP, 2 STOP.
		switch (action.ordinal()) {
			case 0:
				// With no stored run, startedAt is left unchanged and the expiry check is skipped.
				if (run != null) {
					TrackingState startTracker = service.sessionTracker;
					BootTime startedBoot = run.startedBoot;
					String currentBootId = BootId.read(service);
					if (generation == startTracker.generation) {
						long elapsed = ((Number) startTracker.clock.invoke()).longValue();
						long startedAt;
						// The stored start only counts if it is from the same boot.
						if ((startedBoot != null ? startedBoot.bootId : null) != null && r5.g_2.a(startedBoot.bootId, currentBootId)) {
							startedAt = startedBoot.elapsedMs;
							if (0L > startedAt || startedAt > elapsed) {
								startedAt = elapsed - 43200000L;
							}
						} else {
							// Without a usable start the run is treated as exactly 12 hours old.
							// Example: clock 5000000 gives -38200000, so isExpired holds and the
							// run stops below with max_duration.
							startedAt = elapsed - 43200000L;
						}

						startTracker.startedAt = startedAt;
					}

					if (service.sessionTracker.isExpired()) {
						service.stopTracking("max_duration", null, true);
						return kotlin.Unit.INSTANCE;
					}
				}

				HandlerThread locationThread = new HandlerThread("konum");
				locationThread.start();
				service.handlerThread = locationThread;
				Looper handlerLooper = locationThread.getLooper();
				service.handler = new Handler(handlerLooper);
				int priority = service.locationPriority;
				// After these branches the request is always a 30 s interval, 15 s minimum
				// interval, 30 s max delay, 30 s max age and 25 m minimum distance, whatever the
				// priority.
				long minUpdateInterval = 15000L;
				if (15000L == -1L) {
					minUpdateInterval = 30000L;
				} else if (priority != 105) {
					minUpdateInterval = Math.min(15000L, 30000L);
				}

				long maxUpdateDelay = Math.max(0L, 30000L);
				long durationMillis = -1L == -1L ? 30000L : -1L;
				WorkSource workSource = new WorkSource(null);
				LocationRequest locationRequest = new LocationRequest.Builder(priority, 30000L).setMinUpdateIntervalMillis(minUpdateInterval).setMaxUpdateDelayMillis(maxUpdateDelay).setMinUpdateDistanceMeters(25.0F).setMaxUpdateAgeMillis(durationMillis).build();
				ServiceLocationCallback callback = new ServiceLocationCallback(service, generation);
				// Storing the callback makes later runs of this task choose SKIP.
				service.locationListener = callback;
				// Register the callback for fused location updates on the "konum" thread.
				FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(service);
				Looper callbackLooper = locationThread.getLooper();
				// Falls back to the calling thread's looper if getLooper returns null.
				if (callbackLooper == null) {
					callbackLooper = Looper.myLooper();
				}

				client.requestLocationUpdates(locationRequest, callback, callbackLooper);

				Handler handler = service.handler;
				if (handler != null) {
					// Starts the RecheckRunnable chain on the new handler thread.
					handler.postDelayed(new RecheckRunnable(service, generation), 30000L);
				}
				break;
			case 1:
				break;
			case 2:
				service.stopTracking("session_ended", null, false);
				break;
			default:
				throw new kotlin.NoWhenBranchMatchedException();
		}

		return kotlin.Unit.INSTANCE;
	}
}
