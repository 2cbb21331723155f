/*
 * Sends for the "live" channel by closing the stored tracking run through RunCloser.close, with
 * DONE or RETRY as the result. defaultResult handles a run with no record: it skips runs that are
 * neither ACTIVE nor CLOSING and a fresh ACTIVE run from this boot, and closes the rest with the
 * cached digest and sequence. send closes the run only when its epoch matches the record's, using
 * the record's token and deviceId. A false return from RunCloser.close becomes RETRY, so the run
 * is offered again later.
 */
package app.api;

import androidx.annotation.NonNull;

import app.devicesetup.RunCloser;
import app.devicesetup.RunTracker;
import app.hatip.core.SessionRecord;
import app.upload.ActiveClosing;
import app.upload.BootTime;
import app.upload.ReportSender;
import app.upload.SessionTracker;
import app.upload.TrackingRun;
import app.upload.UploadResult;
import provider.BootTimeProvider;

import java.util.Objects;

/** Live tracking sender: closes the stored run's live session through the API. */
public final class LiveTrackingStrategy implements ReportSender {
    public final RunTracker sessionStore;
    public final ApiClient api;
    public final SessionTracker cache;
    public final BootTimeProvider provider;

    public LiveTrackingStrategy(RunTracker sessionStore, ApiClient api,
                         SessionTracker cache, BootTimeProvider provider) {
        this.sessionStore = sessionStore;
        this.api = api;
        this.cache = cache;
        this.provider = provider;
    }

    @NonNull
    @Override
    public String getName() { return "live"; }

    /** Closes the stored run unless it is an ACTIVE run from this boot that started less than
     * 12 hours ago. */
    @Override @NonNull public UploadResult defaultResult() {
        RunTracker sessionStore = this.sessionStore;
        TrackingRun deferred = sessionStore.loadTrackingRun();
        if (deferred == null) return UploadResult.DONE;
        String epoch = deferred.epoch;
        ActiveClosing phase = deferred.phase;
        if (phase != ActiveClosing.CLOSING) {
            if (phase != ActiveClosing.ACTIVE) return UploadResult.DONE;
            BootTime now = provider.get();
            BootTime started = deferred.startedBoot;
            if (started != null) {
                String bootId = started.bootId;
                if (bootId != null && bootId.equals(now.bootId)) {
                    long nowMs = now.elapsedMs;
                    long startMs = started.elapsedMs;
                    // Times are elapsed-since-boot, valid only within the same boot id. A run
                    // started at 1,000,000 ms and checked at 40,000,000 ms is 39,000,000 ms old,
                    // under 43,200,000, so it stays. A now before the start falls through to
                    // closing.
                    if (nowMs >= startMs && nowMs - startMs < 43200000L) {
                        return UploadResult.DONE;   // a fresh ACTIVE trip, not orphaned
                    }
                }
            }
        }
        // Reached for CLOSING runs and for ACTIVE runs that are stale, from another boot, or
        // without a startedBoot.
        String p = cache.digestOf(epoch);
        Long seq = cache.seqOf(epoch);
        return RunCloser.close(sessionStore, api, deferred, p, seq) ? UploadResult.DONE : UploadResult.RETRY;
    }

    @Override @NonNull public UploadResult send(@NonNull SessionRecord record) {
        RunTracker sessionStore = this.sessionStore;
        TrackingRun live = sessionStore.loadTrackingRun();
        if (live == null) return UploadResult.DONE;
        // A record from another epoch does not belong to the stored run. It counts as done without
        // closing anything.
        if (!Objects.equals(live.epoch, record.epoch)) return UploadResult.DONE;
        String token = record.token;
        Long seq = record.deviceId;
        return RunCloser.close(sessionStore, api, live, token, seq) ? UploadResult.DONE : UploadResult.RETRY;
    }
}
