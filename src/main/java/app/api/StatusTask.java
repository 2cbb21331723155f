/*
 * Holds two tasks, chosen by kind. Kind 0 sends a heartbeat for the live share, passes the result
 * to handleSessionEvent and returns Unit. Any other kind returns whether the generation is still
 * current, which is how StartSessionTask's enabled check uses it.
 */
package app.api;

import app.notify.ApiResponse;
import app.sms.session.SessionStore;
import app.state.TrackerHolder;
import app.upload.SessionTracker;
import app.upload.SessionSnapshot;
import app.upload.TrackingRun;
import app.util.ResultUtil;

import com.telvatec.app.location.LocationService;

import kotlin.jvm.functions.Function0;

public final class StatusTask implements Function0 {
    /**
     * 0 selects the heartbeat and any other value selects the currency check.
     */
    public final int kind;

    public final LocationService service;

    public final int generation;

    public StatusTask(LocationService service, int generation, int kind) {
        this.kind = kind;
        this.service = service;
        this.generation = generation;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        int generation = this.generation;
        LocationService service = this.service;
        Object outcome;
        switch (kind) {
            case 0: {
                // Heartbeat for the live share session
                TrackerHolder tracker = LocationService.tracker;
                LiveSessionManager lc = service.getLocationClient();
                SessionTracker seq = lc.locationCache;
                SessionSnapshot state = lc.pendingRequest;
                ResultUtil result;
                if (state == null) {
                    result = new Stopped("not_running");
                } else {
                    Long device = state.device;
                    String deviceId = state.deviceId;
                    if (lc.currentSession == null) {
                        result = new Stopped("not_running");
                    } else {
                        ContinueResult continueResult = ContinueResult.INSTANCE;
                        // Outside live mode no heartbeat is sent and the result is ContinueResult.
                        if (!lc.liveStarted) {
                            result = continueResult;
                        } else if (!seq.isCurrent(state)) {
                            lc.reset();
                            result = new Stopped("session_ended");
                        } else if (lc.heartbeat != null || (result = lc.openSession()).equals(continueResult)) {
                            TrackingRun run = lc.currentSession;
                            if (run == null) {
                                result = new Stopped("not_running");
                            } else {
                                String liveSessionId = run.liveSessionId;
                                // A missing session id after opening gives a warning, not a stop.
                                if (liveSessionId == null) {
                                    result = new Warn("Paylaşım oturumu henüz açılmadı");
                                } else {
                                    // acquire returns the session store handle for this snapshot.
                                    // A null handle clears the client and ends the run.
                                    SessionStore session = seq.acquire(state, new LocationSuppliers(6));
                                    if (session == null) {
                                        lc.reset();
                                        result = new Stopped("session_ended");
                                    } else {
                                        ApiResponse response;
                                        try {
                                            r5.g_2.b(deviceId);
                                            String token = (String) lc.retryPolicy.invoke();
                                            response = ServerApi.sendHeartbeat(deviceId, liveSessionId, token, device);
                                        } finally {
                                            // Called even if sendHeartbeat throws.
                                            session.ensureStarted();
                                        }

                                        // The run read before sending is what mapSyncResult
                                        // receives; it is not read again.
                                        result = lc.mapSyncResult(response, run, deviceId, device);
                                    }
                                }
                            }
                        }
                    }
                }

                // Heartbeat results reach the service with this task's generation, the same way
                // sample results do.
                service.handleSessionEvent(result, generation);
                return kotlin.Unit.INSTANCE;
            }
            default:
                // Returns a boxed Boolean, which is what the enabled check reads.
                outcome = service.sessionTracker.isCurrent(generation);
                break;
        }

        return outcome;
    }
}
