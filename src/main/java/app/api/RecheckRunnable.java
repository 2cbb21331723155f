package app.api;

import android.os.Handler;
import android.os.WorkSource;

import com.telvatec.app.location.LocationService;

import java.util.concurrent.Executor;

/**
 * Watchdog for one generation. It re-posts itself every 30 s while the generation is current and
 * not expired. Expiry hands off to the main executor and ends the chain.
 */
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
                service.sessionTracker.runIfCurrent(generation, (Executor) service.mainExecutor.a(), new ComponentFactory(service, 2));
            } else {
                TrackingState tracker = service.sessionTracker;
                // Silence is measured from the later of the last fix and the start, so a new run
                // is not flagged at once. With 30 s rechecks and no fix, the first request fires
                // at the 90 s check.
                if (tracker.enabled && ((Number) tracker.clock.a()).longValue() - Math.max(tracker.lastSeenTime, tracker.startedAt) >= 75000L) {
                    // No recent fix: ask once for the current location.
                    int priority = service.locationPriority;
                    j3.j_2.a(priority);
                    j3.a_2 request = new j3.a_2(0L, 0, priority, Long.MAX_VALUE, false, 0, new WorkSource((WorkSource) null), null);
                    int locationApiId = j3.d_2.a;
                    t2.i_2 client = new g3.b_2(service, g3.b_2.j, t2.b_2.a, t2.h.b);
                    u2.j_2 builder = u2.j_2.b();
                    builder.c = new k1.i_2(7, request);
                    builder.b = 2415;
                    n3.o_2 task = client.c(0, builder.a());
                    LocationResultHandler callback = new LocationResultHandler(service, generation);
                    c2.b_2 listener = new c2.b_2(14, callback);
                    task.a(n3.j_2.a, listener);
                }

                Handler handler = service.handler;

                // With no handler the chain stops and no further rechecks are posted.
                if (handler != null) {
                    handler.postDelayed(new RecheckRunnable(service, generation), 30000L);
                }
            }
        }
    }
}
