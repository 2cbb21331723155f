package app.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.WorkSource;

import app.devicesetup.RunTracker;
import app.system.Closeables;
import app.upload.BootTime;
import app.upload.SessionProvider;
import app.upload.SessionState2;
import app.upload.TrackingRun;

import com.google.android.gms.location.LocationRequest;
import com.telvatec.app.location.LocationService;

/**
 * Starts fused location updates on a dedicated thread and schedules the first recheck. It can also
 * stop the run when the session is no longer current or the run has expired.
 */
public final class StartUpdatesTask implements q5.a_2 {
	public final LocationService service;
	public final int generation;
	public final SessionState2 session;
	public final TrackingRun run;

	public StartUpdatesTask(LocationService service, int generation, SessionState2 session, TrackingRun run) {
		this.service = service;
		this.generation = generation;
		this.session = session;
		this.run = run;
	}

	@Override
	public final Object a() {
		LocationService service = this.service;
		int generation = this.generation;
		SessionState2 state = this.session;
		TrackingRun run = this.run;
		TrackingState tracker = service.sessionTracker;
		boolean hasListener = service.locationListener != null;
		boolean sessionCurrent = SessionProvider.INSTANCE.session(service).isCurrent(state);
		SessionAction action;
		// An existing listener means updates are already registered, so the task skips rather than
		// register twice.
		if (tracker.stopped || generation != tracker.generation || !tracker.enabled || hasListener) {
			action = SessionAction.SKIP;
		} else if (!sessionCurrent) {
			action = SessionAction.STOP;
		} else {
			action = SessionAction.START;
		}

		boolean disallowed = false;
		// Ordinals follow SessionAction: 0 START, 1 SKIP, 2 STOP. Reordering the enum changes this
		// mapping.
		switch (action.ordinal()) {
			case 0:
				if (run != null) {
					TrackingState startTracker = service.sessionTracker;
					BootTime startedBoot = run.startedBoot;
					String currentBootId = Closeables.accountKeyOf(service);
					if (generation == startTracker.generation) {
						long elapsed = ((Number) startTracker.clock.a()).longValue();
						long startedAt;
						// The stored start only counts if it is from the same boot.
						if ((startedBoot != null ? startedBoot.bootId : null) != null && r5.g_2.a(startedBoot.bootId, currentBootId)) {
							startedAt = startedBoot.elapsedMs;
							// A stored elapsed time outside 0..now is treated as started 12 h ago.
							// For example, with now at 5_000_000 a stored 4_000_000 is kept, but
							// 6_000_000 becomes 5_000_000 - 43_200_000.
							if (0L > startedAt || startedAt > elapsed) {
								startedAt = elapsed - 43200000L;
							}
						} else {
							// A start from another or unknown boot counts as 12 h old, so
							// isExpired stops the run at once.
							startedAt = elapsed - 43200000L;
						}

						startTracker.startedAt = startedAt;
					}

					if (service.sessionTracker.isExpired()) {
						service.stopTracking("max_duration", null, true);
						return d5.j_2.a;
					}
				}

				HandlerThread locationThread = new HandlerThread("konum");
				locationThread.start();
				service.handlerThread = locationThread;
				Looper handlerLooper = locationThread.getLooper();
				service.handler = new Handler(handlerLooper);
				int priority = service.locationPriority;
				v2.t_2.a("intervalMillis must be greater than or equal to 0", 30000L >= 0L);
				j3.j_2.a(priority);
				long minUpdateInterval = 15000L;
				v2.t_2.a("minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL",
						15000L == -1L || 15000L >= 0L ? true : disallowed);
				if (15000L == -1L) {
					minUpdateInterval = 30000L;
				} else if (priority != 105) {
					minUpdateInterval = Math.min(15000L, 30000L);
				}

				long maxUpdateDelay = Math.max(0L, 30000L);
				long durationMillis = -1L == -1L ? 30000L : -1L;
				WorkSource workSource = new WorkSource(null);
				LocationRequest locationRequest = new LocationRequest(priority, 30000L, minUpdateInterval, maxUpdateDelay, Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 25.0F, false, durationMillis, 0, 0, false, workSource, null);
				ServiceLocationCallback callback = new ServiceLocationCallback(service, generation);
				// Set before registration, because this field is what the SKIP check uses to
				// detect a running start.
				service.locationListener = callback;
				// Register the callback for fused location updates on the "konum" thread.
				int locationApiId = j3.d_2.a;
				u1.t_2 api = g3.b_2.j;
				t2.a_2 options = t2.b_2.a;
				t2.h settings = t2.h.b;
				t2.i_2 client = new g3.b_2(service, api, options, settings);
				Looper callbackLooper = locationThread.getLooper();
				if (callbackLooper == null) {
					callbackLooper = Looper.myLooper();
					v2.t_2.f("invalid null looper", callbackLooper);
				}

				String simpleName = j3.b_2.class.getSimpleName();
				u2.h holder = new u2.h(callbackLooper, callback, simpleName);
				g3.a_2 clientBuilder = new g3.a_2();
				clientBuilder.d = client;
				clientBuilder.b = true;
				clientBuilder.c = holder;
				RunTracker registerCall = new RunTracker(clientBuilder, locationRequest);
				r2.l_2 registration = new r2.l_2();
				registration.b = registerCall;
				registration.c = clientBuilder;
				registration.d = holder;
				registration.a = 2436;
				u2.f_2 key = holder.b;
				v2.t_2.f("Key must not be null", key);
				u2.h registeredHolder = (u2.h) registration.d;
				int methodKey = registration.a;
				u2.j_2 builder = new u2.j_2();
				builder.d = registration;
				builder.c = registeredHolder;
				builder.a = true;
				builder.b = methodKey;
				k1.i_2 unregisterCall = new k1.i_2(registration, key);
				v2.t_2.f("Listener has already been released.", registeredHolder.b);
				u2.d_2 manager = client.i;
				n3.i_2 completion = new n3.i_2();
				manager.b(completion, methodKey, client);
				u2.u_2 registerTask = new u2.u_2(builder, unregisterCall);
				u2.w registerMessage = new u2.w(registerTask, completion);
				int requestId = manager.i.get();
				u2.t_2 message = new u2.t_2(registerMessage, requestId, client);
				Handler managerHandler = manager.m;
				// Registration is posted asynchronously, and its completion is not observed here.
				managerHandler.sendMessage(managerHandler.obtainMessage(8, message));

				Handler handler = service.handler;
				if (handler != null) {
					// First no-fix check, 30 s after updates start.
					handler.postDelayed(new RecheckRunnable(service, generation), 30000L);
				}
				break;
			case 1:
				break;
			case 2:
				service.stopTracking("session_ended", null, false);
				break;
			default:
				throw new androidx.fragment.app.x_2();
		}

		return d5.j_2.a;
	}
}
