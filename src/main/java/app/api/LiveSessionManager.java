/*
 * Turns the stored tracking run and an incoming session snapshot into an outcome: ContinueResult,
 * Warn or Stopped. It also keeps the server's live session in step with that outcome. start
 * compares run and snapshot to choose resume, finish or discard. A resume records pendingRequest,
 * currentSession and liveStarted, and openSession then posts to /live/session and writes the
 * returned session id into the run. mapSyncResult and openSession classify replies through
 * ResponseClassifier and end in stopWith, supersede or RunCloser.close. Before discarding, saving
 * or writing the stored run, each path re-reads it under the static LOCK and acts only if the run
 * id still matches.
 */
package app.api;

import app.util.TextFunctions;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.devicesetup.RunCloser;
import app.devicesetup.RunTracker;
import app.upload.ActiveClosing;
import app.upload.ClockState;
import app.upload.CloseAction;
import app.upload.FinishClose;
import app.upload.RequestStage;
import app.upload.ResponseClassifier;
import app.upload.SessionState;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;
import app.upload.TrackingRun;
import app.util.ValueCallbacks;
import outcome.ResultUtil;
import kotlin.jvm.functions.Function0;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.json.JSONObject;

import kotlin.text.StringsKt;

/** Live publisher: decides resume / finish / discard from the stored run, opens the live
 * session and maps server replies to outcomes. */
public final class LiveSessionManager {

    public final SessionTracker locationCache;
    public final RunTracker store;
    public final ApiClient api;
    public final LocationSuppliers retryPolicy;
    public final LiveSessionCallbacks retry;
    public final ComponentFactory onRefresh;
    public final ComponentFactory onStop;

    /**
     * start replaces this with the caller's StatusTask. openSession invokes it and casts the
     * result to Boolean to learn whether tracking is still enabled.
     */
    @NonNull public Function0 enabledCheck = new LocationSuppliers(5);
    /**
     * openSession requires pendingRequest and currentSession to be non-null, so start must set
     * them first. reset clears both together with heartbeat.
     */
    public SessionSnapshot pendingRequest;
    public TrackingRun currentSession;
    /**
     * Set only when openSession stores the session id successfully. It is null after start and
     * after reset.
     */
    public ClockState heartbeat;
    /**
     * Written only by start, as whether a live session is to be opened. reset leaves it unchanged.
     */
    public boolean liveStarted;
    /** Serializes reads and writes of the stored run. */
    public static final Object LOCK = new Object();

    /**
     * @param locationCache reads the token digest and sequence of an epoch.
     * @param store persists and reads the tracking run.
     * @param retry registers the device when the request has none.
     */
    public LiveSessionManager(@NonNull SessionTracker locationCache, @NonNull RunTracker store,
                       @NonNull ApiClient api, @NonNull LocationSuppliers retryPolicy,
                       @NonNull LiveSessionCallbacks retry, @NonNull ComponentFactory onRefresh, @NonNull ComponentFactory onStop) {
        this.locationCache = locationCache;
        this.store = store;
        this.api = api;
        this.retryPolicy = retryPolicy;
        this.retry = retry;
        this.onRefresh = onRefresh;
        this.onStop = onStop;
    }

    /** Decides from the stored run whether to resume, finish or discard, and opens the live
     * session when needed. */
    @NonNull
    public ResultUtil start(@NonNull SessionSnapshot updatedRequest,
                            @NonNull StatusTask enabled) throws NoSuchAlgorithmException {
        this.enabledCheck = enabled;
        TrackingRun log = store.loadTrackingRun();
        // With no stored run, nothing is closed or discarded. Only enabledCheck has already
        // changed.
        if (log == null) return new Stopped("no_run");

        SessionTracker cache = this.locationCache;
        String tokenHash = log.tokenHash;
        String epoch = log.epoch;
        ActiveClosing phase = log.phase;
        ResultUtil dsh;
        decide: {
            // A resume needs all of these to hold: run and snapshot both ACTIVE, the same epoch
            // and account, and the hashed device id equal to the stored tokenHash.
            if (phase == ActiveClosing.ACTIVE
                    && updatedRequest.state == SessionState.ACTIVE
                    && Objects.equals(updatedRequest.epoch, epoch)
                    && Objects.equals(updatedRequest.account, log.accountKey)) {
                String token = updatedRequest.deviceId;
                String p0;
                // A null deviceId gives a null p0. That still matches when the stored tokenHash is
                // also null.
                if (token != null) {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] bytes = token.getBytes(StandardCharsets.UTF_8);
                    byte[] hash = digest.digest(bytes);
                    p0 = e5.j_2.N(hash, "", new TextFunctions(7), 30);
                } else {
                    p0 = null;
                }
                if (Objects.equals(p0, tokenHash)) {
                    dsh = CloseAction.RESUME;
                    break decide;
                }
            }
            // A run that never got a live session is simply discarded. One with a session is
            // finished through FinishClose.
            if (log.liveSessionId == null) {
                dsh = CloseAction.DISCARD;
            } else {
                // The cached digest for the epoch is passed on only if its hash matches the run's
                // tokenHash. A value from another device hashes differently and becomes
                // FinishClose(null).
                String p = cache.digestOf(epoch);
                if (p != null) {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] bytes = p.getBytes(StandardCharsets.UTF_8);
                    byte[] hash = digest.digest(bytes);
                    if (!Objects.equals(e5.j_2.N(hash, "", new TextFunctions(7), 30), tokenHash)) {
                        p = null;
                    }
                } else {
                    p = null;
                }
                dsh = new FinishClose(p);
            }
        }

        if (dsh.equals(CloseAction.RESUME)) {
            // A run without a live session asks the server whether live tracking is supported.
            boolean willOpen;
            if (log.liveSessionId != null) {
                willOpen = true;
            } else {
                String token = updatedRequest.deviceId;
                // Reached with a null deviceId only when the resume matched on a null tokenHash.
                // In that case this throws NullPointerException.
                Objects.requireNonNull(token);
                Boolean supported = api.checkLiveSupport(token);
                if (supported == null) {
                    // A null answer from the support check is treated as no connection. Nothing is
                    // stored and the run is left as is.
                    return new Stopped("network", "Sunucuya ulaşılamıyor");
                }
                willOpen = supported;
            }
            // Registration through the retry callback happens only when a session will be opened
            // and the snapshot has no device yet. A null return stops with "device".
            if (willOpen && updatedRequest.device == null) {
                updatedRequest = (SessionSnapshot) retry.invoke(updatedRequest);
            }

            if (updatedRequest == null) return new Stopped("device", "Telefon sunucuya kaydedilemedi");

            // These fields must be set before openSession, which reads pendingRequest and
            // currentSession. heartbeat is cleared so no lane from an earlier session survives.
            this.pendingRequest = updatedRequest;
            this.currentSession = log;
            this.heartbeat = null;
            this.liveStarted = willOpen;

            if (willOpen) return openSession();
            return ContinueResult.INSTANCE;
        }
        if (dsh instanceof FinishClose) {
            // The sequence passed to RunCloser.close comes from the cache for the run's epoch. The
            // token is the verified digest or null.
            RunCloser.close(store, api, log, ((FinishClose) dsh).token, locationCache.seqOf(log.epoch));
            return new Stopped("session_changed");
        }
        // Any outcome other than the three built above is unexpected and throws.
        if (!dsh.equals(CloseAction.DISCARD)) {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        // Another path may have replaced the stored run since it was loaded. Discarding only on a
        // matching runId keeps a newer run intact.
        synchronized (LOCK) {
            TrackingRun stored = store.loadTrackingRun();
            if (Objects.equals(stored != null ? stored.runId : null, log.runId)) {
                store.discardRun(log.runId);
            }
        }
        return new Stopped("session_changed");
    }

    /** Resumes the stored run for this session (start). */
    @NonNull
    public ResultUtil resumeSession(@NonNull SessionSnapshot updatedRequest,
                                    @NonNull StatusTask enabled) throws NoSuchAlgorithmException {
        return start(updatedRequest, enabled);
    }

    /** Saves the run back if it is still the stored one, closes it and stops. */
    @NonNull
    public Stopped supersede(@NonNull TrackingRun ownership, @NonNull SessionSnapshot request) {
        // The in-memory session is cleared first, so later calls do not act on the superseded run
        // even if closing fails.
        reset();
        synchronized (LOCK) {
            TrackingRun loadTrackingRun = store.loadTrackingRun();
            if (Objects.equals(loadTrackingRun != null ? loadTrackingRun.runId : null, ownership.runId)) {
                store.saveTrackingRun(ownership);
            }
        }
        // When RunCloser.close returns false, onStop is run. The outcome is "superseded" either
        // way.
        if (!RunCloser.close(store, api, ownership, request.deviceId, request.device)) {
            onStop.invoke();
        }
        return new Stopped("superseded");
    }

    public void reset() {
        pendingRequest = null;
        currentSession = null;
        heartbeat = null;
    }

    /** Terminal stop: reset, then discard the current run if it is still the stored one. */
    @NonNull
    public Stopped stopWith(@NonNull String kind, @Nullable String msg) {
        // currentSession is captured before reset clears it. With no current run only the outcome
        // is built and nothing is discarded.
        TrackingRun log = currentSession;
        reset();
        if (log != null) {
            synchronized (LOCK) {
                TrackingRun trackingRun = store.loadTrackingRun();
                if (Objects.equals(trackingRun != null ? trackingRun.runId : null, log.runId)) {
                    store.discardRun(log.runId);
                }
            }
        }
        return new Stopped(kind, msg);
    }

    /** Maps the reply to a location push to an outcome. */
    @NonNull
    public ResultUtil mapSyncResult(@NonNull app.notify.ApiResponse t, @NonNull TrackingRun log,
                                        @Nullable String token, @Nullable Long device) {
        int status = t.status;
        String code2 = t.code;
        // The ordinal of the LIVE_SAMPLE classification picks the branch. Codes 0, 1, 2, 8, 9 and
        // 10 are handled, and any other ordinal warns with the status.
        int ordinal = ResponseClassifier.classify(RequestStage.LIVE_SAMPLE, status, code2).ordinal();
        switch (ordinal) {
            case 0:
                return ContinueResult.INSTANCE;
            case 1:
                return new Warn("Sunucuya ulaşılamıyor");
            case 2:
                // An unauthorized reply discards the current run through stopWith, so no retry is
                // made with the old session.
                return stopWith("unauthorized", "Oturum sona erdi; yeniden giriş yapın");
            case 8:
                if (code2 != null) {
                    // These three codes discard the run through stopWith. Any other refusal code,
                    // or none, falls through to closing.
                    switch (code2) {
                        case "session_closed":
                            return stopWith("session_closed", "Paylaşım kapatıldı");
                        case "client_session_conflict":
                            return stopWith("client_session_conflict",
                                    "Paylaşım başka cihazda açıldı");
                        case "session_not_found":
                            return stopWith("session_not_found", "Paylaşım oturumu bulunamadı");
                    }
                }
                // Instead of discarding, the run goes to RunCloser.close. The reason is the server
                // code, or "refused" when it is null, and only live_tracking_disabled carries a
                // message.
                reset();
                RunCloser.close(store, api, log, token, device);
                return new Stopped(code2 == null ? "refused" : code2,
                        Objects.equals(code2, "live_tracking_disabled") ? "Firmanız canlı takibi kapattı" : null);
            case 9:
                // Clock skew gets its own advice. Other ordinal-9 replies warn with the HTTP
                // status, for example "(409)" for status 409.
                return new Warn(Objects.equals(code2, "clock_skew")
                        ? "Telefonun saati yanlış; konum gönderilemiyor. Ayarlar'dan tarih/saati otomatik yapın."
                        : "Konum gönderilemedi (" + status + ")");
            // Like other refusals, an update demand closes the run rather than discarding it.
            case 10:
                reset();
                RunCloser.close(store, api, log, token, device);
                return new Stopped("client_update_required", "Uygulamayı güncelleyin");
            default:
                return new Warn("Konum gönderilemedi (" + status + ")");
        }
    }

    /** Opens the live session for the pending request and stores its id on the run. */
    @NonNull
    public ResultUtil openSession() {
        // Every Throwable in the body, including a JSONException from put, is rethrown unchanged
        // through sneakyThrow. This is why the method declares no checked exceptions.
        try {
            SessionSnapshot updatedRequest = this.pendingRequest;
            Objects.requireNonNull(updatedRequest);
            TrackingRun session = this.currentSession;
            Objects.requireNonNull(session);
            String token = updatedRequest.deviceId;
            Objects.requireNonNull(token);
            Long device = updatedRequest.device;
            Objects.requireNonNull(device);
            long deviceId = device;
            String clientSessionId = session.runId;

            // The client_session_id sent to the server is the run's own runId, tying the server
            // session to this stored run.
            ApiResponse r5 = ApiClient.request("POST", "/live/session", token,
                    new JSONObject().put("device_id", deviceId).put("client_session_id", clientSessionId), null);
            JSONObject json = r5.body;

            String z;
            // optString returns "" for a missing key, so an empty or whitespace-only session_id is
            // also treated as absent.
            if (json == null || (z = json.optString("session_id")) == null || StringsKt.isBlank(z)) {
                z = null;
            }

            Number optLong;
            if (json != null) {
                // json is cleared locally only to mark last_seq as absent. Without this check
                // optLong would report a missing or null last_seq as 0.
                if (!json.has("last_seq") || json.isNull("last_seq")) {
                    json = null;
                }
                if (json != null) {
                    optLong = json.optLong("last_seq");
                } else {
                    optLong = null;
                }
            } else {
                optLong = null;
            }

            int status = r5.status;
            String code = r5.errorCode;
            // The status is classified before session_id is checked, so a refused reply stops even
            // if it carries an id.
            int ordinal = ResponseClassifier.classify(RequestStage.LIVE_OPEN, status, code).ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 10) {
                        // The reason is the server code, or "open_refused" when it is null. Only
                        // disabled tracking and a closed share get specific messages, and every
                        // other refusal shows the status.
                        return stopWith(code == null ? "open_refused" : code,
                                Objects.equals(code, "live_tracking_disabled")
                                ? "Firmanız canlı takibi kapatmış"
                                : Objects.equals(code, "session_closed") ? "Bu paylaşım kapatılmış"
                                : "Paylaşım başlatılamadı (" + status + ")");
                    }
                    return stopWith("client_update_required", "Uygulamayı güncelleyin");
                }
                // On ordinal 1, the run is kept and a warning returned while tracking is still
                // enabled. Otherwise the run is superseded and closed.
                if ((Boolean) this.enabledCheck.invoke()) {
                    return new Warn("Sunucuya ulaşılamıyor; bağlantı gelince paylaşım başlayacak");
                }
                return supersede(session, updatedRequest);
            }

            // A success reply without a usable session_id ends the run through stopWith.
            if (z == null) return stopWith("open_invalid", "Sunucu paylaşım oturumu vermedi");

            // The copy carrying the new session id z is what gets stored below. currentSession
            // switches to it only after a successful write.
            TrackingRun withLiveSessionId = TrackingRun.copy(session, z, 0L, 495);
            OpenResult result;
            synchronized (LOCK) {
                TrackingRun trackingRun = this.store.loadTrackingRun();
                if (!Objects.equals(trackingRun != null ? trackingRun.runId : null, withLiveSessionId.runId)) {
                    result = OpenResult.GONE;
                } else if (trackingRun.phase == ActiveClosing.ACTIVE && (Boolean) this.enabledCheck.invoke()) {
                    Object written;
                    try {
                        // A Throwable from the write is captured instead of escaping the lock. The
                        // instanceof check below then chooses STORAGE for a captured
                        // kotlin.Result.Failure.
                        this.store.writeTrackingRun(withLiveSessionId);
                        written = kotlin.Unit.INSTANCE;
                    } catch (Throwable t2) {
                        written = ResultUtil.createFailure(t2);
                    }
                    if (written instanceof kotlin.Result.Failure) {
                        result = OpenResult.STORAGE;
                    } else {
                        this.currentSession = withLiveSessionId;
                        result = OpenResult.ACTIVE;
                    }
                } else {
                    // The session id is still saved so the run can be closed with it. An exception
                    // from this save is not captured and reaches sneakyThrow.
                    this.store.saveTrackingRun(withLiveSessionId);
                    result = OpenResult.COMPENSATE;
                }
            }

            switch (result) {
                case ACTIVE: {
                    ClockState observation = new ClockState(withLiveSessionId.seqReserved, new ValueCallbacks(5, this));
                    // Only a higher acknowledged sequence advances the lane.
                    if (optLong != null) {
                        long longValue = optLong.longValue();
                        // For example, if startMs is 40 and the reply's last_seq is 52 it becomes
                        // 52. A last_seq of 37 leaves it at 40.
                        if (longValue > observation.startMs) observation.startMs = longValue;
                    }
                    heartbeat = observation;
                    return ContinueResult.INSTANCE;
                }
                case COMPENSATE:
                    // The run with the session id is passed on, so supersede saves it and
                    // RunCloser.close can end that server session.
                    return supersede(withLiveSessionId, updatedRequest);
                case GONE:
                case STORAGE: {
                    boolean stillCurrent;
                    synchronized (LOCK) {
                        TrackingRun trackingRun = this.store.loadTrackingRun();
                        // This is re-checked under LOCK after the write attempt. It decides which
                        // of the two stop reasons applies.
                        stillCurrent = Objects.equals(trackingRun != null ? trackingRun.runId : null, session.runId);
                    }
                    // End the server session that was just opened; failures are ignored.
                    try {
                        String endToken = updatedRequest.deviceId;
                        Objects.requireNonNull(endToken);
                        Long endDevice = updatedRequest.device;
                        ApiClient.endLiveSession(endDevice, endToken, z);
                    } catch (Throwable t2) {
                        ResultUtil.createFailure(t2);
                    }
                    // When another run replaced this one, stop with "session_changed". Otherwise
                    // the run is still current but was not written, so stop with "storage".
                    return !stillCurrent ? stopWith("session_changed", null)
                            : stopWith("storage", "Tur kaydı cihaza yazılamadı");
                }
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so any Throwable leaves as is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
