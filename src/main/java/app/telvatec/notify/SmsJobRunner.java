/*
 * Drives one SMS attempt through begin, send and report against the device job endpoints,
 * recording every outcome by replacing state with a fresh RunReport copy. process begins the job,
 * checks the session is still current, resolves the SIM, then splits and sends the text through
 * SessionTracker.runSend. It waits for per-part results, then passes a REPORT-stage attempt to
 * reportResult. reportResult stores the attempt and reports it while the snapshot or its epoch is
 * still known to the tracker, otherwise it parks it; the server's classified answer then clears,
 * discards, parks or marks the attempt for retry. The int constructor reuses the same three fields
 * as parallel arrays for drainChangedFlags.
 */
package app.telvatec.notify;

import android.telephony.SmsManager;

import app.devicesetup.AppHostHelper;
import app.notify.ApiResponse;
import app.net.HttpResult;
import app.result.Outcome;
import app.sim.SimResolver;
import app.sms.session.SessionStore;
import app.sms.sink.SmsSink;
import app.storage.KeyValueStore;
import app.sync.SyncHelper;
import app.upload.RequestStage;
import app.upload.ResponseAction;
import app.upload.ResponseClassifier;
import app.upload.SendStage;
import app.upload.SessionSnapshot;
import app.upload.SessionTracker;
import app.util.TextFunctions;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Tek bir SMS girişimini işler: görevi başlatır, SMS'i gönderir ve sonucu
 * bildirir; bildirilemeyen girişimi park eder.
 *
 * İkinci kurucu aynı sınıfı sayaç dizileri için değişim izleyicisi olarak
 * kurar: drainChangedFlags() her slotun sıfırdan büyük olma durumundaki
 * değişimi (1 = açıldı, 2 = kapandı, 0 = değişmedi) döndürür.
 */
public final class SmsJobRunner {
    /**
     * In job mode this is set when a server answer leaves work for another pass. In array mode
     * drainChangedFlags returns null unless it is set, and clears it after a scan.
     */
    public boolean needsRetry;
    public final Object session;
    /**
     * Never mutated in place; each counted event swaps in a new RunReport built from the previous
     * one.
     */
    public Object state;
    public final Object deps;

    /**
     * In this mode deps is a SyncHelper, session is a SessionSnapshot and state is a RunReport.
     * Methods of the array-mode constructor cast the same fields to arrays, so the two modes'
     * methods must not be mixed on one instance.
     */
    public SmsJobRunner(SyncHelper deps, SessionSnapshot session) {
        this.deps = deps;
        this.session = session;
        state = new RunReport(1023, false);
    }

    /**
     * Requires a non-null deviceId on the snapshot. Any throwable, checked or not, leaves
     * unchanged through rethrow.
     */
    public void process(SendAttempt a) {
        try {
            SyncHelper deps = (SyncHelper) this.deps;
            SessionTracker tracker = (SessionTracker) deps.token;
            TextFunctions log = (TextFunctions) deps.log;
            SessionSnapshot session = (SessionSnapshot) this.session;
            String deviceId = session.deviceId;
            Objects.requireNonNull(deviceId);
            long epoch = a.epoch;
            long jobId = a.jobId;
            String leaseId = a.leaseId;
            String attemptId = a.attemptId;
            // 1) görevi al
            ApiResponse begin = new ApiResponse(-1, null);
            try {
                HttpResult response = AppHostHelper.request("POST", "/device/message-jobs/" + jobId + "/begin", deviceId,
                        new JSONObject().put("lease_id", leaseId).put("attempt_id", attemptId), epoch);
                begin = new ApiResponse(response.status, response.code);
            } catch (Exception e) {
                // FatalRequestException akışı keser; diğer hatalar -1 yanıtıyla sürer
                if (e instanceof FatalRequestException) {
                    throw e;
                }
            }
            // Only ordinal 0 goes on to sending; every other action is counted here and ends the
            // attempt.
            ResponseAction action = ResponseClassifier.classify(RequestStage.BEGIN, begin.status, begin.code);
            int ordinal = action.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    // Ordinals 3 and 5: the active entry is cleared and the attempt counted as
                    // rejected; only the device_revoked code also requests a retry.
                    if (ordinal != 3 && ordinal != 5) {
                        if (ordinal != 10) {
                            // Any other non-zero ordinal: counted as unreported with a retry
                            // requested. sessionLost stays true once set and also becomes true
                            // when the action is KEEP.
                            needsRetry = true;
                            RunReport report = (RunReport) state;
                            state = RunReport.copy(report, 0, 0, 0, 0, report.unreported + 1, 0, 0, null, null, report.sessionLost || action == ResponseAction.KEEP, 495);
                        } else {
                            // Ordinal 10 records UPDATE_REQUIRED in the report and requests a
                            // retry.
                            needsRetry = true;
                            RunReport report = (RunReport) state;
                            state = RunReport.copy(report, 0, 0, 0, 0, report.unreported + 1, 0, 0, ResponseAction.UPDATE_REQUIRED, null, false, 879);
                        }
                    } else {
                        ((KeyValueStore) ((SessionStore) deps.app).primary).putPair(attemptId, null);
                        RunReport report = (RunReport) state;
                        state = RunReport.copy(report, 0, 0, 0, report.rejected + 1, 0, 0, 0, null, null, false, 1015);
                        if (Intrinsics.areEqual(begin.code, "device_revoked")) {
                            needsRetry = true;
                        }
                    }
                } else {
                    // Ordinal 1 only counts the attempt as unreported, without requesting a retry.
                    RunReport report = (RunReport) state;
                    state = RunReport.copy(report, 0, 0, 0, 0, report.unreported + 1, 0, 0, null, null, false, 1007);
                }
                return;
            }
            log.invoke("begun");
            // The session ended after begin, so a failure is reported without sending and the
            // server still receives a result.
            if (!tracker.isCurrent(session)) {
                reportFailure(a, "not_sent:session_ended", null);
                return;
            }
            SmsSink sink = (SmsSink) deps.store;
            Integer simId = session.simId;
            // The result must be SimReady or Blocked; any other subtype ends in
            // NoWhenBranchMatchedException below.
            LookupResult res = SimResolver.resolve(sink.context, simId);
            if (res instanceof SimReady) {
                SimSlot slot = ((SimReady) res).sim;
                String body = a.body;
                // 3) gönder
                ArrayList<String> parts = SmsManager.getSmsManagerForSubscriptionId(slot.subscriptionId).divideMessage(body);
                SendAttempt sending = SendAttempt.copy(a, SendStage.SENDING, null, 383);
                SessionStore scope;
                try {
                    // An IllegalStateException here counts as unreported and nothing is reported;
                    // a null scope is reported as session_ended further down.
                    scope = tracker.runSend(session, new SendTask(deps, sending, slot, a, parts));
                } catch (IllegalStateException e) {
                    RunReport report = (RunReport) state;
                    state = RunReport.copy(report, 0, 0, 0, 0, report.unreported + 1, 0, 0, null, null, false, 1007);
                    return;
                }
                if (scope != null) {
                    try {
                        // The Outcome holds either the SendBatch or a failure. A failure becomes
                        // FAILED with zero parts sent and the exception's simple class name
                        // appended to not_sent:.
                        Object value = ((Outcome) scope.primary).value;
                        Throwable failure = Outcome.exceptionOrNull(value);
                        SendResult result;
                        if (failure == null) {
                            SendBatch send = (SendBatch) value;
                            Integer codeCount;
                            try {
                                // Waits at most 60 seconds; a timeout leaves the count null, which
                                // is reported as UNKNOWN with send_timeout.
                                if (send.latch.await(60L, TimeUnit.SECONDS)) {
                                    codeCount = send.pending.get();
                                } else {
                                    codeCount = null;
                                }
                            } finally {
                                // The receiver is unregistered whether the wait completed, timed
                                // out or was interrupted.
                                send.listener.context.unregisterReceiver(send.gate);
                            }
                            if (codeCount == null) {
                                result = new SendResult(SendStatus.UNKNOWN, null, parts.size(), "send_timeout");
                            } else {
                                int total = parts.size();
                                // All parts confirmed gives SENT, fewer gives FAILED; for example
                                // 0 of 3 gives not_sent and 2 of 3 gives partial.
                                result = codeCount == total
                                        ? new SendResult(SendStatus.SENT, codeCount, parts.size(), null)
                                        : new SendResult(SendStatus.FAILED, codeCount, parts.size(), codeCount == 0 ? "not_sent" : "partial");
                            }
                        } else {
                            result = new SendResult(SendStatus.FAILED, 0, parts.size(), "not_sent:".concat(failure.getClass().getSimpleName()));
                        }
                        log.invoke("sent");
                        // 4) sonucu bildir
                        reportResult(SendAttempt.copy(sending, SendStage.REPORT, result, 127));
                    } finally {
                        // The scope is released even if building or reporting the result throws.
                        scope.release();
                    }
                    return;
                }
                // Null scope means nothing was sent, so the failure carries the part count with
                // the session_ended reason.
                reportFailure(a, "not_sent:session_ended", parts.size());
            } else {
                if (!(res instanceof Blocked)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                BlockReason blockReason = ((Blocked) res).reason;
                String drainHint;
                // A missing selected SIM is reported as sim_changed. Other reasons become
                // not_sent: plus the lowercased constant name, so a constant FOO_BAR would give
                // not_sent:foo_bar.
                if (blockReason == BlockReason.SELECTED_SIM_MISSING) {
                    drainHint = "sim_changed";
                } else {
                    String reasonName = blockReason.name().toLowerCase(Locale.ROOT);
                    drainHint = "not_sent:".concat(reasonName);
                }
                reportFailure(a, drainHint, null);
            }
        } catch (Throwable t) {
            // rethrow always throws the original throwable itself; the throw keyword only lets the
            // catch block end without a value.
            throw rethrow(t);
        }
    }

    // Girişimin aktif kaydını siler ve uzlaştırılmış sayısını artırır.
    public void discardAttempt(SendAttempt attempt) {
        // Writing null under the attempt key clears its active entry before the attempt is counted
        // as reconciled.
        SessionStore store = (SessionStore) ((SyncHelper) deps).app;
        String key = attempt.attemptId;
        ((KeyValueStore) store.primary).putPair(key, null);
        RunReport report = (RunReport) state;
        state = RunReport.copy(report, 0, 0, 0, 0, 0, 0, report.reconciled + 1, null, null, false, 959);
    }

    /**
     * Array mode only. For each slot it compares positive-ness against the stored flag and writes
     * the slot code into deps. For example, counters [3, 0] with flags [false, true] yield [1, 2],
     * and the flags then become [true, false].
     */
    public int[] drainChangedFlags() {
        boolean z;
        // The scan, the flag updates and the clearing of needsRetry run as one step for callers
        // that synchronize on this instance.
        synchronized (this) {
            if (!needsRetry) return null;
            int i = 0;
            for (long raw : (long[]) session) {
                z = raw > 0;
                if (z != ((boolean[]) state)[i++]) { ((int[]) deps)[i - 1] = z ? 1 : 2; } else { ((int[]) deps)[i - 1] = 0; }
                ((boolean[]) state)[i - 1] = z;
            }
            needsRetry = false;
            // A clone is returned so callers cannot alter the array that the next call overwrites.
            return ((int[]) deps).clone();
        }
    }

    /**
     * Wraps a failure as a REPORT-stage attempt with zero parts sent. total may be null when no
     * split happened, and reportResult decides whether to report or park.
     */
    public void reportFailure(SendAttempt a, String reason, Integer total) {
        int sent = 0;
        SendStatus status = SendStatus.FAILED;
        SendResult result = new SendResult(status, sent, total, reason);
        SendAttempt reporting = SendAttempt.copy(a, SendStage.REPORT, result, 127);
        reportResult(reporting);
    }

    // Aktif kaydı park alanına taşır; yazım doğrulanamazsa hata fırlatır.
    public void park(SendAttempt a) {
        SessionStore store = (SessionStore) ((SyncHelper) deps).app;
        KeyValueStore primary = (KeyValueStore) store.primary;
        KeyValueStore secondary = (KeyValueStore) store.secondary;
        String key = a.attemptId;
        // The encoded park copy combines the attempt with whatever active entry currently exists
        // under its key.
        String encoded = SessionStore.encodeEntry(a, primary.getString(key));
        // Read-back check: the park copy must be stored and must equal what was written before the
        // active entry is touched, so a failed write never removes both copies.
        if (!secondary.putPair(key, encoded) || !Intrinsics.areEqual(secondary.getString(key), encoded)) throw new IllegalStateException("Park kaydı cihaza yazılamadı");
        // Removal happens only after the park copy is verified; if this write fails, the attempt
        // stays in both stores.
        if (!primary.putPair(key, null)) throw new IllegalStateException("Aktif kayıt silinemedi (park kaydı yazıldı)");
        RunReport report = (RunReport) state;
        // A successful park counts the attempt as dropped.
        state = RunReport.copy(report, 0, 0, 0, 0, 0, report.dropped + 1, 0, null, null, false, 991);
    }

    /**
     * The attempt is persisted before any network call, so it survives a failure during reporting.
     */
    public void reportResult(SendAttempt a) {
        SyncHelper deps = (SyncHelper) this.deps;
        SessionStore store = (SessionStore) deps.app;
        store.writeEntry(a);
        String key = a.attemptId;
        SendResult result = a.result;
        Objects.requireNonNull(result);
        SessionTracker tracker = (SessionTracker) deps.token;
        SessionSnapshot snapshot = (SessionSnapshot) this.session;
        ReentrantLock lock = tracker.lock;
        // The tracker lock covers only the currency check, not the network request that follows.
        lock.lock();
        String deviceId;
        try {
            // Reporting still goes ahead for a non-current snapshot whose epoch the tracker still
            // knows.
            if (!tracker.isCurrent(snapshot) && !tracker.knownEpochs.contains(snapshot.epoch)) {
                deviceId = null;
            } else {
                deviceId = snapshot.deviceId;
            }
        } finally {
            lock.unlock();
        }
        if (deviceId == null) {
            // Bildirilecek oturum yok: kaydı park et
            park(a);
            return;
        }
        ApiResponse apiResponse = AppHostHelper.reportAttemptResult(deviceId, a.epoch, key, result);
        int i2 = apiResponse.status;
        String code = apiResponse.code;
        RequestStage stage = RequestStage.RESULT;
        ResponseAction action = ResponseClassifier.classify(stage, i2, code);
        int ordinal = action.ordinal();
        // Ordinal 0: the active entry is cleared, and exactly one of sent, failed or unknown is
        // incremented according to the result status.
        if (ordinal == 0) {
            ((KeyValueStore) store.primary).putPair(key, null);
            RunReport snapshot2 = (RunReport) this.state;
            SendStatus status = result.status;
            int successInc;
            if (status == SendStatus.SENT) successInc = 1;
            else successInc = 0;
            int failedInc;
            if (status == SendStatus.FAILED) failedInc = 1;
            else failedInc = 0;
            int unknownInc;
            if (status == SendStatus.UNKNOWN) unknownInc = 1;
            else unknownInc = 0;
            state = RunReport.copy(snapshot2, snapshot2.sent + successInc, snapshot2.failed + failedInc, snapshot2.unknown + unknownInc, 0, 0, 0, 0, null, null, false, 1016);
            return;
        }
        if (ordinal != 1) {
            if (ordinal != 6) {
                if (ordinal != 7) {
                    if (ordinal != 10) {
                        // Other ordinals are handled as in process: a retry is requested and the
                        // attempt counted as unreported.
                        needsRetry = true;
                        RunReport report = (RunReport) state;
                        state = RunReport.copy(report, 0, 0, 0, 0, report.unreported + 1, 0, 0, null, null, report.sessionLost || action == ResponseAction.KEEP, 495);
                    } else {
                        // Ordinal 10 records UPDATE_REQUIRED with a retry, as in process.
                        needsRetry = true;
                        RunReport report = (RunReport) state;
                        state = RunReport.copy(report, 0, 0, 0, 0, report.unreported + 1, 0, 0, ResponseAction.UPDATE_REQUIRED, null, false, 879);
                    }
                } else {
                    // Ordinal 7 parks the attempt for later delivery.
                    park(a);
                }
            } else {
                // Sunucudaki girişim durumuna göre kaydı sil ya da park et
                LookupResult status = AppHostHelper.fetchAttemptStatus(deviceId, key);
                // For ordinal 6 the server's attempt state decides: final or not found discards,
                // non-final or unavailable parks, and any other result throws.
                if (status instanceof FoundView) {
                    if (((FoundView) status).view.isFinal) {
                        discardAttempt(a);
                    } else {
                        park(a);
                    }
                } else if (status.equals(NotFound.notFound)) {
                    discardAttempt(a);
                } else {
                    if (!status.equals(NotFound.unavailable)) throw new kotlin.NoWhenBranchMatchedException();
                    park(a);
                }
            }
        } else {
            // Ordinal 1 only counts the attempt as unreported, with no retry.
            RunReport report = (RunReport) state;
            state = RunReport.copy(report, 0, 0, 0, 0, report.unreported + 1, 0, 0, null, null, false, 1007);
        }
    }

    /**
     * All three arrays share this size, with counters starting at 0 and flags at false. A first
     * drain therefore reports 1 for every counter that is already positive.
     */
    public SmsJobRunner(int size) {
        session = new long[size];
        state = new boolean[size];
        deps = new int[size];
    }

    // İşaretli istisnaları bildirmeden yeniden fırlatır
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as-is; the
        // RuntimeException return type is never actually produced.
        throw (T) thrown;
    }
}
