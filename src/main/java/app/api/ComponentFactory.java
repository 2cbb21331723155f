/*
 * Implements the Kotlin no-argument function interface so one class can stand for several
 * different service callbacks. invoke reads the kind fixed at construction and returns either a
 * built object or kotlin.Unit. Kinds 0, 1 and 3 build a BootTime, run a session prefetch and build
 * a main-thread executor. Kind 4 builds a LiveSessionManager and passes it two more factories of
 * kinds 0 and 1. Kind 2 and any unmatched kind stop the LocationService in different ways.
 */
package app.api;

import android.os.Handler;
import android.os.SystemClock;

import app.core.AppUtils;
import app.system.BootId;
import app.upload.BootTime;
import app.upload.SessionProvider;
import com.telvatec.app.location.LocationService;
import kotlin.jvm.functions.Function0;

/** Builds the location service's parts and actions, chosen by kind. */
public final class ComponentFactory implements Function0 {
    /**
     * Selects what invoke() does: 0 to 4 each build or run one thing. Any other value stops the
     * service.
     */
    public final int kind;
    public final LocationService service;

    public ComponentFactory(LocationService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        LocationService service = this.service;
        switch (kind) {
            case 0:
                // Pairs the boot id read from the service with the current elapsed-since-boot
                // clock. Elapsed times are therefore only comparable while the boot id is the
                // same.
                return new BootTime(BootId.read(service), SystemClock.elapsedRealtime());
            case 1:
                SessionProvider.prefetch(service);
                return unit;
            case 2:
                // Ends tracking with the reason "max_duration" and returns Unit, so callers get no
                // result from this branch.
                service.stopTracking("max_duration", null, true);
                return unit;
            case 3: {
                Handler handler = new Handler(service.getMainLooper());
                return new MainThreadExecutor(handler);
            }
            case 4:
                // Each call wires a fresh manager to this service. The kind 0 and kind 1 factories
                // become its onRefresh and onStop arguments.
                return new LiveSessionManager(SessionProvider.INSTANCE.session(service),
                        AppUtils.createLocationRunStore(service),
                        (ApiClient) LocationService.lazyHolder.getValue(),
                        new LocationSuppliers(7),
                        new LiveSessionCallbacks(6, service),
                        new ComponentFactory(service, 0),
                        new ComponentFactory(service, 1));
            default:
                // Flag 1 is Service.STOP_FOREGROUND_REMOVE, so the foreground notification is
                // removed before the service stops itself.
                service.stopForeground(1);
                service.stopSelf();
                return unit;
        }
    }
}
