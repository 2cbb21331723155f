/*
 * Starts or resumes a tracking run for one generation. It records the generation with the session
 * epoch, then either resumes the stored run or sets up a new one. Setting up checks live-share
 * support, registers the device if needed, writes a TrackingRun under LiveSessionManager.LOCK and
 * opens the live session. The result is logged as a "session" event and passed to
 * handleSessionEvent. Unless the result is Stopped, StartUpdatesTask is queued on the main
 * executor for the same generation.
 */
package app.api;

import app.util.TextFunctions;

import app.core.AppUtils;
import app.devicesetup.TrackingRunner;
import app.state.TrackerHolder;
import app.upload.ActiveClosing;
import app.upload.BootTime;
import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.TrackingRun;
import app.util.ResultUtil;

import com.telvatec.app.location.LocationService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

public final class StartSessionTask implements Function0 {
    public final LocationService service;

    public final int generation;

    /**
     * When true, the client's existing session is resumed without looking for or creating a stored
     * run.
     */
    public final boolean restarted;

    public final String priority;

    public StartSessionTask(LocationService service, int generation, boolean restarted, String priority) {
        this.service = service;
        this.generation = generation;
        this.restarted = restarted;
        this.priority = priority;
    }

    @Override
    public final Object invoke() {
        try {
            LocationService service = this.service;
            int generation = this.generation;
            boolean restarted = this.restarted;
            String priority = this.priority;
            TrackerHolder tracker = LocationService.tracker;
            SessionSnapshot state = SessionProvider.INSTANCE.session(service).currentState();
            TrackingState sessionTracker = service.sessionTracker;
            String epoch = state.epoch;
            // Stores the generation with the epoch of the snapshot read at start, before any
            // network work.
            sessionTracker.lastSessionInfo = new kotlin.Pair(generation, epoch);
            // StatusTask kind 1 reports whether this generation is still current. It becomes the
            // client's enabled check, and below it blocks writing a run for a superseded
            // generation.
            StatusTask task = new StatusTask(service, generation, 1);
            LiveSessionManager locationClient = service.getLocationClient();
            ResultUtil result = null;
            start:
            {
                if (restarted) {
                    result = locationClient.resumeSession(state, task);
                } else {
                    locationClient.enabledCheck = task;
                    if (!(locationClient.locationCache.isCurrent(state))) {
                        result = new Stopped("no_session", "Oturum açık değil");
                    } else {
                        TrackingRun existing = locationClient.store.loadTrackingRun();
                        if (existing != null) {
                            // An ACTIVE stored run of the same epoch is resumed rather than
                            // replaced. Any other stored run is first passed to
                            // TrackingRunner.restore with its epoch's digest and sequence.
                            if (existing.phase == ActiveClosing.ACTIVE && r5.g_2.a(existing.epoch, state.epoch)) {
                                result = locationClient.resumeSession(state, task);
                                break start;
                            }

                            TrackingRunner.restore(locationClient.store, locationClient.api, existing, locationClient.locationCache.digestOf(existing.epoch), locationClient.locationCache.seqOf(existing.epoch));
                        }

                        String deviceId = state.deviceId;
                        r5.g_2.b(deviceId);
                        Boolean liveOpen = locationClient.api.checkLiveSupport(deviceId);
                        // checkLiveSupport returning null stops the start with a network result.
                        // True or false chooses live or plain mode.
                        if (liveOpen == null) {
                            result = new Stopped("network", "Sunucuya ulaşılamıyor; paylaşım başlatılamadı");
                        } else {
                            boolean live = liveOpen;
                            SessionSnapshot registered;
                            // Registration through retry happens only in live mode when the
                            // snapshot has no server device. A null result from it stops with a
                            // device result.
                            if (live && state.device == null) {
                                registered = (SessionSnapshot) locationClient.retry.invoke(state);
                            } else {
                                registered = state;
                            }

                            if (registered == null) {
                                result = new Stopped("device", "Telefon sunucuya kaydedilemedi; yeniden deneyin");
                            } else {
                                String token = (String) locationClient.retryPolicy.invoke();
                                String account = registered.account;
                                r5.g_2.b(account);
                                String runEpoch = registered.epoch;
                                r5.g_2.b(runEpoch);
                                // SHA-256 digest of the device id, joined into a string
                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                byte[] bytes = deviceId.getBytes(StandardCharsets.UTF_8);
                                byte[] hashBytes = digest.digest(bytes);
                                // e5.j_2.N joins the digest with an empty separator and
                                // TextFunctions(7). The run stores this hash, not the raw device
                                // id.
                                String deviceHash = e5.j_2.N(hashBytes, "", new TextFunctions(7), 30);
                                ActiveClosing phase = ActiveClosing.ACTIVE;
                                BootTime bootTime = (BootTime) locationClient.onRefresh.invoke();
                                TrackingRun newRun = new TrackingRun(token, account, runEpoch, deviceHash, null, priority, phase, -1L, bootTime);
                                synchronized (LiveSessionManager.LOCK) {
                                    // The currency check and the write both happen under
                                    // LiveSessionManager.LOCK, so the run is written only if this
                                    // generation was current at that check. Otherwise the result
                                    // is superseded.
                                    if ((Boolean) task.invoke()) {
                                        try {
                                            locationClient.store.writeTrackingRun(newRun);
                                        } catch (IllegalStateException e) {
                                            result = new Stopped("storage", "Tur kaydı cihaza yazılamadı");
                                        }
                                    } else {
                                        result = new Stopped("superseded");
                                    }
                                }

                                // A null result means the run was written. The client then takes
                                // the snapshot and run, drops any old heartbeat and, in live mode,
                                // opens the live session.
                                if (result == null) {
                                    locationClient.pendingRequest = registered;
                                    locationClient.currentSession = newRun;
                                    locationClient.heartbeat = null;
                                    locationClient.liveStarted = live;
                                    result = live ? locationClient.openSession() : ContinueResult.INSTANCE;
                                }
                            }
                        }
                    }
                }
            }

            // A generation that changed during the start is still logged and passed on, but its
            // outcome is wrapped as Superseded.
            boolean stale = generation != service.sessionTracker.generation;
            String outcome;
            if (stale) {
                outcome = "Superseded(" + result + ")";
            } else {
                outcome = result.toString();
            }

            kotlin.Pair[] pairs = new kotlin.Pair[3];
            pairs[0] = new kotlin.Pair("outcome", outcome);
            pairs[1] = new kotlin.Pair("restarted", restarted);
            pairs[2] = new kotlin.Pair("stale", stale);
            service.logEvent("session", kotlin.collections.MapsKt.mapOf(pairs));
            service.handleSessionEvent(result, generation);
            TrackerHolder trackerRef = LocationService.tracker;
            // The run is read back from storage instead of taken from newRun, so a resumed start
            // also passes its stored run along.
            TrackingRun storedRun = AppUtils.createLocationRunStore(service).loadTrackingRun();
            if (!(result instanceof Stopped)) {
                // Any result that is not Stopped starts location updates, Warn included.
                service.sessionTracker.runIfCurrent(generation, (Executor) service.mainExecutor.getValue(), new StartUpdatesTask(service, generation, state, storedRun));
            }

            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from MessageDigest) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
