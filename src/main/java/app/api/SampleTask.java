/*
 * Processes one location fix for a tracking generation and drops it unless TrackingState accepts
 * it. An accepted fix is sent through LiveSessionManager, either on the live share session with a
 * sequence number from the session store or as a plain POST to /live/location. The resulting
 * ResultUtil drives what follows: ContinueResult moves the last-seen time and the shared sent
 * count forward. Every accepted fix is logged as a "sample" event and its result is handed to
 * handleSessionEvent.
 */
package app.api;

import android.location.Location;
import android.os.SystemClock;

import app.notify.ApiResponse;
import app.net.HttpResult;
import app.sms.session.SessionStore;
import app.state.TrackerHolder;
import app.upload.ClockState;
import app.upload.SessionTracker;
import app.upload.SessionSnapshot;
import app.upload.TrackingRun;
import app.util.ResultUtil;
import app.work.SessionWriteTask;

import com.telvatec.app.location.LocationService;

import kotlin.jvm.functions.Function0;

public final class SampleTask implements Function0 {
    public final LocationService service;
    public final Location location;
    public final int generation;
    /**
     * Only logged. Acceptance uses an age recomputed from elapsed realtime when invoke runs.
     */
    public final long fixAgeMs;

    public SampleTask(LocationService service, Location location, int generation, long fixAgeMs) {
        this.service = service;
        this.location = location;
        this.generation = generation;
        this.fixAgeMs = fixAgeMs;
    }

    @Override
    public final Object invoke() {
        LocationService service = this.service;
        Location location = this.location;
        int generation = this.generation;
        long fixAgeMs = this.fixAgeMs;
        // Age in ms, measured on the monotonic elapsed-realtime clock. Example: a fix stamped 5 s
        // earlier gives 5000, inside the 0..60000 window, while a future stamp gives a negative
        // age and is rejected.
        long ageMs = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1_000_000;
        if (service.sessionTracker.acceptsSample(generation, ageMs)) {
            Fix fix = new Fix(location.getLatitude(), location.getLongitude(),
                    location.hasAccuracy() ? Double.valueOf(location.getAccuracy()) : null,
                    location.hasBearing() ? Double.valueOf(location.getBearing()) : null,
                    location.hasSpeed() ? Double.valueOf(location.getSpeed()) : null, location.getTime());
            LiveSessionManager lc = service.getLocationClient();
            SessionTracker seq = lc.locationCache;
            SessionSnapshot state = lc.pendingRequest;
            ResultUtil result;
            // The labelled block lets a failed sequence write leave with a Warn result and still
            // reach the shared status update, logging and event handling below.
            send:
            {
                if (state == null) {
                    result = new Stopped("not_running");
                } else {
                    TrackingRun trackingRun = lc.currentSession;
                    if (trackingRun == null) {
                        result = new Stopped("not_running");
                    } else if (!seq.isCurrent(state)) {
                        lc.reset();
                        result = new Stopped("session_ended");
                    } else {
                        String deviceId = state.deviceId;
                        r5.g_2.b(deviceId);
                        // A live share needs an open session before samples can be sent.
                        if (!lc.liveStarted || lc.heartbeat != null || (result = lc.openSession()).equals(ContinueResult.INSTANCE)) {
                            TrackingRun current = lc.currentSession;
                            String liveSessionId;
                            if (current != null) {
                                liveSessionId = current.liveSessionId;
                            } else {
                                liveSessionId = null;
                            }

                            ClockState heartbeat = lc.heartbeat;
                            // Live mode needs both a session id and a heartbeat clock. Without
                            // them the fix is skipped with a warning, not sent.
                            if (lc.liveStarted && (liveSessionId == null || heartbeat == null)) {
                                result = new Warn("Paylaşım oturumu henüz açılmadı");
                            } else {
                                SessionStore session;
                                try {
                                    // acquire returns the session store handle for this snapshot.
                                    // A null handle ends the run, and an IllegalStateException
                                    // skips only this fix with a warning.
                                    session = seq.acquire(state, new SessionWriteTask(2, lc, heartbeat));
                                } catch (IllegalStateException e) {
                                    result = new Warn("Konum sırası cihaza yazılamadı; ölçüm atlandı");
                                    break send;
                                }

                                if (session == null) {
                                    lc.reset();
                                    result = new Stopped("session_ended");
                                } else {
                                    ApiResponse response;
                                    try {
                                        if (lc.liveStarted) {
                                            r5.g_2.b(liveSessionId);
                                            String token = (String) lc.retryPolicy.invoke();
                                            // The sequence number sent to the server is the
                                            // session's primary value, taken as a long.
                                            long seqValue = ((Number) session.primary).longValue();
                                            Long device = state.device;
                                            response = ServerApi.sendLocation(deviceId, liveSessionId, token, seqValue, fix, device);
                                        } else {
                                            HttpResult httpResult = ServerApi.request("POST", "/live/location", deviceId, ServerApi.locationToJson(fix), null);
                                            response = new ApiResponse(httpResult.status, httpResult.code);
                                        }
                                    } finally {
                                        // Runs in finally, so ensureStarted is called on the
                                        // acquired session even when the network call throws.
                                        session.ensureStarted();
                                    }

                                    TrackingRun latest = lc.currentSession;
                                    // currentSession is read again after the send. If it was
                                    // cleared in the meantime, the run captured before sending is
                                    // used instead.
                                    result = lc.mapSyncResult(response, latest == null ? trackingRun : latest, deviceId, state.device);
                                }
                            }
                        }
                    }
                }
            }

            if (result.equals(ContinueResult.INSTANCE)) {
                TrackingState tracker = service.sessionTracker;
                // lastSeenTime moves only for the current generation, so a late sample from an old
                // run cannot hold back RecheckRunnable's stale-fix request for a newer one.
                if (generation == tracker.generation) {
                    tracker.lastSeenTime = ((Number) tracker.clock.invoke()).longValue();
                }

                TrackerHolder holder = LocationService.tracker;
                RunKey runKey = new RunKey(service.sessionTracker, generation);
                long now = System.currentTimeMillis();
                Integer accuracy = location.hasAccuracy() ? Integer.valueOf((int) location.getAccuracy()) : null;
                // Update the shared status only while it still belongs to this run.
                synchronized (holder.lock) {
                    if (r5.g_2.a(holder.runKey, runKey)) {
                        // The int cast truncates accuracy, so 12.8 m is stored as 12, and sent
                        // grows by one per continued sample.
                        holder.status = TrackingStatus.copy(holder.status, now, accuracy, null,
                                holder.status.sent + 1, 67);
                    }
                }
            }

            String outcome = result.toString();
            kotlin.Pair[] pairs = new kotlin.Pair[4];
            pairs[0] = new kotlin.Pair("outcome", outcome);
            pairs[1] = new kotlin.Pair("fix_age_ms", fixAgeMs);
            Integer accuracyM;
            if (location.hasAccuracy()) {
                accuracyM = (int) location.getAccuracy();
            } else {
                accuracyM = null;
            }

            pairs[2] = new kotlin.Pair("accuracy_m", accuracyM);
            pairs[3] = new kotlin.Pair("battery", service.getBatteryLevel());
            service.logEvent("sample", kotlin.collections.MapsKt.mapOf(pairs));
            // Every result reaches handleSessionEvent with this generation, not only
            // ContinueResult.
            service.handleSessionEvent(result, generation);
        }

        return kotlin.Unit.INSTANCE;
    }
}
