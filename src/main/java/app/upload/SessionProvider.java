/*
 * Caches one SessionTracker per application context and closes queued sessions on one background
 * thread. session replaces the cached tracker only when another application context arrives, under
 * the class lock, so tracker and context always change together. prefetch queues runClosings,
 * which waits for outstanding leases, sends every closing through each ReportSender and drops only
 * the records that all senders finished.
 */
package app.upload;

import android.content.Context;

import app.api.ApiClient;
import app.api.LiveTrackingStrategy;
import app.api.LocationSuppliers;
import app.core.AppUtils;
import app.hatip.core.SessionRecord;
import app.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import provider.BootTimeProvider;

/** The process-wide SessionTracker (prefs "telvatec_oturum") and the closing of replaced sessions. */
public final class SessionProvider {
    public static final SessionProvider INSTANCE = new SessionProvider();

    /**
     * A single thread, so closing runs from several prefetch calls never overlap but run in order.
     */
    private static final ExecutorService CLOSER = Executors.newSingleThreadExecutor();
    private static SessionTracker tracker;
    private static Context trackerApp;

    private SessionProvider() {
    }

    /** The tracker of this application (one per Application object, so per process on a phone). */
    public static synchronized SessionTracker session(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity; a new application object gets a fresh tracker that rereads the
        // stored session.
        if (tracker == null || trackerApp != app) {
            tracker = new SessionTracker(new KeyValueStore(app, "telvatec_oturum"));
            trackerApp = app;
        }
        return tracker;
    }

    /** Closes pending sessions on the server in the background, through every ReportSender. */
    public static void prefetch(Context context) {
        Context app = context.getApplicationContext();
        SessionTracker sessions = session(app);
        CLOSER.execute(() -> runClosings(app, sessions));
    }

    static void runClosings(Context app, SessionTracker sessions) {
        List<ReportSender> senders = new ArrayList<>();
        senders.add(new LiveTrackingStrategy(AppUtils.createLocationRunStore(app),
                (ApiClient) new LocationSuppliers(9).invoke(), sessions, new BootTimeProvider(app)));
        // awaitLeases returns quietly after 70000 ms even with leases still out, so closing goes
        // ahead at that point.
        try {
            // Sends still holding a lease finish before their session is closed.
            sessions.awaitLeases(70000L);
        } catch (InterruptedException e) {
            // An interrupt ends the run before anything is sent; the closings stay stored for the
            // next prefetch.
            return;
        }
        for (SessionRecord record : sessions.closings()) {
            // Any sender not returning DONE keeps the record, so a later run sends it to every
            // sender again.
            boolean done = true;
            for (ReportSender sender : senders) {
                if (sender.send(record) != UploadResult.DONE) {
                    done = false;
                }
            }
            if (done) {
                sessions.closed(record);
            }
        }
        for (ReportSender sender : senders) {
            sender.defaultResult();
        }
    }
}
