/*
 * Keeps one controller per service class name, which run, get and restartSticky share; reap
 * destroys and drops a self-stopped instance before each lookup and after each delivery.
 */
package stubs;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for Android's starting of services: Robolectric only records startService /
 * startForegroundService, so run() delivers each recorded intent to the running instance of its
 * service (creating it first), and destroys services that stopped themselves, as the system would,
 * so the next start after a stop creates a new instance.
 */
public final class Services {
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new LinkedHashMap<>();
    private static int startId;

    private Services() {
    }

    /** Forgets the services of an earlier test. */
    public static synchronized void reset() {
        RUNNING.clear();
    }

    /** Delivers the intents started since the last call; returns how many. */
    public static synchronized int run(Context context) throws Exception {
        ShadowApplication app = Shadows.shadowOf((Application) context.getApplicationContext());
        int delivered = 0;
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            reap(name); // a service that stopped itself is gone: this start creates a new one
            ServiceController<? extends Service> c = RUNNING.get(name);
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                RUNNING.put(name, c);
            }
            // The return value of onStartCommand is ignored, so sticky or redelivery restarts
            // happen only when a test calls restartSticky, unlike Android, which acts on that
            // value.
            c.get().onStartCommand(intent, 0, ++startId);
            delivered++;
            reap(name);
        }
        return delivered;
    }

    /** The running instance of the service, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Service> T get(Class<T> service) {
        reap(service.getName());
        ServiceController<? extends Service> c = RUNNING.get(service.getName());
        return c == null ? null : (T) c.get();
    }

    /**
     * The system restarts a sticky service after its process died: a new instance gets onStartCommand
     * with a null intent (the old instance is dropped without onDestroy, as with a killed process).
     */
    public static synchronized <T extends Service> T restartSticky(Class<T> service) {
        RUNNING.remove(service.getName());
        ServiceController<T> c = Robolectric.buildService(service).create();
        RUNNING.put(service.getName(), c);
        c.get().onStartCommand(null, Service.START_FLAG_RETRY, ++startId);
        reap(service.getName());
        return c.get();
    }

    private static void reap(String name) {
        ServiceController<? extends Service> c = RUNNING.get(name);
        if (c != null && Shadows.shadowOf(c.get()).isStoppedBySelf()) {
            RUNNING.remove(name);
            c.destroy();
        }
    }
}
