/*
 * Clears the client side of a tracking run, then queues ComponentFactory kind 5 on the main
 * executor if the generation is still current. With endSession, the in-memory run, or else the
 * stored one, is passed to TrackingRunner.restore with its epoch's digest and sequence. Otherwise
 * the client is only reset.
 */
package app.api;

import app.devicesetup.RunTracker;
import app.devicesetup.TrackingRunner;
import app.state.TrackerHolder;
import app.upload.SessionTracker;
import app.upload.TrackingRun;

import com.telvatec.app.location.LocationService;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

public final class StopSessionTask implements Function0 {
    public final boolean endSession;

    public final LocationService service;

    public final int generation;

    public StopSessionTask(boolean endSession, LocationService service, int generation) {
        this.endSession = endSession;
        this.service = service;
        this.generation = generation;
    }

    @Override
    public final Object invoke() {
        TrackerHolder tracker = LocationService.tracker;
        boolean endSession = this.endSession;
        LocationService service = this.service;
        int generation = this.generation;
        if (endSession) {
            LiveSessionManager fg = service.getLocationClient();
            SessionTracker locationCache = fg.locationCache;
            RunTracker locationRunStore = fg.store;
            TrackingRun current = fg.currentSession;
            // The stored run is the fallback when the client holds none, so a run known only from
            // storage is still passed to restore.
            TrackingRun run = current != null ? current : locationRunStore.loadTrackingRun();
            // The run and its epoch are captured before reset clears the client.
            fg.reset();
            if (run != null) {
                String epoch = run.epoch;
                TrackingRunner.restore(locationRunStore, fg.api, run, locationCache.digestOf(epoch), locationCache.seqOf(epoch));
            }
        } else {
            service.getLocationClient().reset();
        }

        service.sessionTracker.runIfCurrent(generation, (Executor) service.mainExecutor.getValue(), new ComponentFactory(service, 5));
        return kotlin.Unit.INSTANCE;
    }
}
