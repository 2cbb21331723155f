/*
 * Process-wide singleton for the SMS gateway. Stores are built lazily and cached per application
 * context, a shared two-thread executor runs background work, and registerSim and refreshSession
 * call the server. registerSim saves the session epoch as sender_epoch, which resolveSender
 * compares, so a successful registration for the current epoch is needed before runSync claims
 * anything. runSync, serialized by runLock, re-reports stored results, claims up to 10 jobs and
 * stores each as an attempt before SmsJobRunner handles it.
 */
package app.telvatec.notify

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.calls.NotificationChannels
import app.calls.UiAction
import app.devicesetup.AppHostHelper
import app.readiness.ReadinessPrefs
import app.sms.session.SessionStore
import app.sms.sink.SmsSink
import app.storage.KeyValueStore
import app.sync.SyncHelper
import app.upload.RequestStage
import app.upload.ResponseAction
import app.upload.ResponseClassifier
import app.upload.SendStage
import app.upload.SessionProvider
import app.upload.SessionState
import app.upload.SessionSnapshot
import app.util.TextFunctions
import core.UpdateRequiredException
import org.json.JSONObject
import sim.SimUtils
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

/**
 * The SMS gateway's process-wide services: stores, the shared executor, one gateway run (runSync) and
 * the server calls of setSim/sync.
 */
object AppServices {
    @JvmField
    val instance: AppServices = this

    /** Runs plug-in work, runs and the foreground ticker; two threads so a run waiting on sends does not stall the rest. */
    @JvmField
    val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(2)

    /** Guards periodicFuture and the wake counter. */
    @JvmField
    val wakeLock = Any()

    /**
     * Read by periodicTick on executor threads; volatile makes changes visible there without
     * locking, and while false ticks do nothing.
     */
    @JvmField
    @Volatile
    var isForeground = false

    @JvmField
    var periodicFuture: ScheduledFuture<*>? = null

    @JvmField
    var pauseFuture: ScheduledFuture<*>? = null

    /** Report of the last finished run. */
    @JvmField
    @Volatile
    var lastRun: RunReport? = null

    /** The server's sender flag for a session epoch, with the time it was checked. */
    @JvmField
    @Volatile
    var lastSenderResult: SenderCheck? = null

    /**
     * Serializes runSync: a second caller, such as a tick on the other executor thread, waits
     * until the running pass returns.
     */
    private val runLock = Any()

    /**
     * epoch may be null. registerSim defaults sender to true when the reply lacks sms_sender,
     * refreshSession defaults it to false, and a NOT_SENDER claim sets it false.
     */
    class SenderCheck(@JvmField val checkedAt: Long, @JvmField val epoch: String?, @JvmField val sender: Boolean)

    /** The stored epoch of the session this phone was registered as SMS sender for (key sender_epoch). */
    class EpochStore(@JvmField val prefs: KeyValueStore) {
        // resolveSender and registerSim hold this lock for each access to sender_epoch.
        @JvmField
        val lock = Any()
    }

    class SyncDelegate(@JvmField val context: Context) {
        /** Enqueues the expedited SmsWakeWorker (UiAction kind 6). */
        fun scheduleSmsSync() {
            UiAction(context, 6).call()
        }
    }

    /** guard lets one scheduled sync through per epoch and minute. */
    class SyncTrigger(@JvmField val delegate: SyncDelegate) {
        @JvmField
        val lock = Any()
        private var lastEpoch: String? = null
        private var lastAt = 0L

        /**
         * guard does not take lock itself. Example: guard("e1") at 0 s is true, again at 30 s
         * false, guard("e2") at 31 s true, then guard("e1") at 32 s true, since only the last
         * epoch is remembered.
         */
        fun guard(epoch: String): Boolean {
            val now = System.currentTimeMillis()
            if (epoch == lastEpoch && now - lastAt < 60_000L) return false
            lastEpoch = epoch
            lastAt = now
            return true
        }
    }

    private var cachedFor: Context? = null
    private var epochStore: EpochStore? = null
    private var syncTrigger: SyncTrigger? = null
    private var sessionStore: SessionStore? = null

    /** The stores belong to one Application object (one per process on a phone). */
    private fun cacheFor(ctx: Context) {
        val app = ctx.applicationContext
        // Compared by identity: another application context object drops all three cached stores
        // so they are rebuilt for it.
        if (cachedFor !== app) {
            cachedFor = app
            epochStore = null
            syncTrigger = null
            sessionStore = null
        }
    }

    @JvmStatic
    @Synchronized
    fun epochStore(ctx: Context): EpochStore {
        cacheFor(ctx)
        return epochStore ?: EpochStore(KeyValueStore(ctx.applicationContext, "telvatec_sms_epoch")).also { epochStore = it }
    }

    @JvmStatic
    @Synchronized
    fun syncTrigger(ctx: Context): SyncTrigger {
        cacheFor(ctx)
        return syncTrigger ?: SyncTrigger(SyncDelegate(ctx.applicationContext)).also { syncTrigger = it }
    }

    /** The attempt store: primary the active attempts, secondary the parked ones, quarantine the unreadable. */
    @JvmStatic
    @Synchronized
    fun sessionStore(ctx: Context): SessionStore {
        cacheFor(ctx)
        return sessionStore ?: SessionStore.attempts(ctx.applicationContext).also { sessionStore = it }
    }

    /** Vendor/background prefs: vendor_checked, wake_count, wake_downgraded. */
    @JvmStatic
    fun vendorPrefs(ctx: Context): ReadinessPrefs = ReadinessPrefs(ctx.applicationContext, ReadinessPrefs.VENDOR)

    /** Read by handlers.TaskRunnable kind 16 (ServiceCallback.onResult); nothing builds kind 16 and the first commit gives no body, so it hands back no value. */
    fun animatorSet(ctx: Context): Any? = null

    /** Whether this phone is the SMS sender of the state's session (registered by setSim for this epoch). */
    @JvmStatic
    fun resolveSender(ctx: Context, state: SessionSnapshot): Boolean {
        // A session without an epoch is never a sender; otherwise the epoch must equal the one
        // registerSim stored, so each new epoch needs a fresh registration.
        val epoch = state.epoch ?: return false
        val store = epochStore(ctx)
        return synchronized(store.lock) { store.prefs.getString("sender_epoch") } == epoch
    }

    /** Push wake-ups: no push provider is built in, so wakes come from the foreground ticker and SmsWakeWorker. */
    @JvmStatic
    fun pushStatus(ctx: Context, state: SessionSnapshot): String = "none"

    /** The application context of the latest startUp (one Application per process on a phone). */
    @Volatile
    private var started: Context? = null

    /** Creates the SMS notification channels. */
    @JvmStatic
    fun startUp(ctx: Context) {
        // Stored before the channel setup, so periodicTick can use it even below API 26 or when
        // NotificationManager is unavailable.
        started = ctx.applicationContext
        // Channels exist from API 26; creating one that already exists does not add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
            nm.createNotificationChannel(NotificationChannels.createSmsAlertChannel())
            nm.createNotificationChannel(NotificationChannels.createSmsSendChannel())
        }
    }

    /** One tick of the foreground ticker: a run while the app is in front. */
    @JvmStatic
    fun periodicTick(ctx: Context) {
        // Prefers the startUp context and falls back to the ticker's; the RunReport is dropped
        // here and seen only through lastRun.
        if (isForeground) runSync(started ?: ctx)
    }

    /** After login: one run in the background. */
    @JvmStatic
    fun spawn(ctx: Context) {
        val app = ctx.applicationContext
        executor.execute { runSync(app) }
    }

    /**
     * PUT /device/sim {subscription_id, slot, carrier}: registers this phone as the session's SMS sender
     * with the chosen SIM (null: the only one). Returns the state with simId, or null when the server did
     * not take it.
     */
    @JvmStatic
    fun registerSim(ctx: Context, state: SessionSnapshot, wanted: Int?): SessionSnapshot? {
        val token = state.deviceId ?: return null
        // Matches wanted against the current SIM slots; a null wanted or no match leaves slot
        // null, so slot and carrier go as JSON null. slot is sent 1-based: slotIndex 0 becomes 1.
        val slot = SimUtils.simSlots(ctx).firstOrNull { it.subscriptionId == wanted }
        val body = JSONObject()
            .put("subscription_id", wanted ?: JSONObject.NULL)
            .put("slot", slot?.let { it.slotIndex + 1 } ?: JSONObject.NULL)
            .put("carrier", slot?.carrierName ?: JSONObject.NULL)
            .put("device_name", DeviceUtils.getDeviceInfo(ctx).name ?: JSONObject.NULL)
        // 0 is sent as the device number while the server has assigned none.
        val r = AppHostHelper.request("PUT", "/device/sim", token, body, state.device ?: 0L)
        // Tested before the status, so an update-required reply throws whatever its HTTP status.
        if (r.code == "client_update_required") throw UpdateRequiredException()
        if (r.status !in 200..299) return null
        val server = r.body
        // A missing flag or a missing body counts as sender true here.
        lastSenderResult = SenderCheck(System.currentTimeMillis(), state.epoch, server?.optBoolean("sms_sender", true) ?: true)
        val store = epochStore(ctx)
        // A null epoch makes putPair remove sender_epoch.
        synchronized(store.lock) { store.prefs.putPair("sender_epoch", state.epoch) }
        // A non-null device_id from the reply replaces the stored device number; wanted is passed
        // on as the chosen SIM even when null.
        return state.withServer(server?.optLongOrNull("device_id") ?: state.device, wanted)
    }

    /**
     * GET /device/session: the server's view of this phone's session (device id, SIM, sender flag).
     * Null when the server was not reached or refused; client_update_required throws UpdateRequiredException.
     */
    @JvmStatic
    fun refreshSession(ctx: Context, state: SessionSnapshot): SessionSnapshot? {
        val token = state.deviceId ?: return null
        val r = AppHostHelper.request("GET", "/device/session", token, null, state.device ?: 0L)
        if (r.code == "client_update_required") throw UpdateRequiredException()
        val body = r.body
        // A 2xx reply without a body is treated like a failure.
        if (r.status !in 200..299 || body == null) return null
        lastSenderResult = SenderCheck(System.currentTimeMillis(), state.epoch, body.optBoolean("sms_sender", false))
        // A subscription_id present as JSON null clears the SIM; an absent key keeps state.simId.
        return state.withServer(
            body.optLongOrNull("device_id") ?: state.device,
            if (body.has("subscription_id")) body.optIntOrNull("subscription_id") else state.simId,
        )
    }

    /**
     * One gateway run: claims message jobs (POST /device/message-jobs/claim), reports stored results the
     * server has not taken yet, and runs each job through SmsJobRunner.process; stops early once the runner asks for a retry (session lost, device revoked,
     * update required). Only the registered sender of an ACTIVE session claims.
     */
    @JvmStatic
    fun runSync(ctx: Context): RunReport {
        val app = ctx.applicationContext
        synchronized(runLock) {
            val tracker = SessionProvider.session(app)
            val state = tracker.currentState()
            val token = state.deviceId
            // Any failed precondition returns a fixed report without a network call and still
            // stores it in lastRun; the runner and the finally block below are not reached.
            if (state.state != SessionState.ACTIVE || token == null || !resolveSender(app, state)) {
                return RunReport(1023, false).also { lastRun = it }
            }
            val device = state.device ?: 0L
            val store = sessionStore(app)
            // A fresh runner per pass; its state is cast to RunReport at each exit, and needsRetry
            // is checked after every step.
            val runner = SmsJobRunner(SyncHelper(tracker, TextFunctions(0), store, SmsSink(app)), state)
            try {
                // Results stored earlier but not taken by the server (unreported) are reported first.
                for (pending in store.listPendingEntries()) {
                    if (runner.needsRetry) return runner.state as RunReport
                    if (pending.stage == SendStage.REPORT && pending.result != null) runner.reportResult(pending)
                }
                if (runner.needsRetry) return runner.state as RunReport
                val claim = AppHostHelper.request(
                    "POST", "/device/message-jobs/claim", token, JSONObject().put("limit", 10), device
                )
                // The report is rebuilt with the claim's action before the non-OK return, so a
                // refused claim is still recorded.
                val act = ResponseClassifier.classify(RequestStage.CLAIM, claim.status, claim.code)
                val report = runner.state as RunReport
                // sessionLost stays true once set, and becomes true when the claim action is KEEP.
                runner.state = RunReport.copy(report, 0, 0, 0, 0, 0, 0, 0, act, null, report.sessionLost || act == ResponseAction.KEEP, 383)
                if (act != ResponseAction.OK) {
                    if (act == ResponseAction.NOT_SENDER) {
                        // sender_epoch is left as stored; only the cached sender flag turns false.
                        lastSenderResult = SenderCheck(System.currentTimeMillis(), state.epoch, false)
                    }
                    return runner.state as RunReport
                }
                // A missing jobs array means zero jobs.
                val jobs = claim.body?.optJSONArray("jobs")
                for (i in 0 until (jobs?.length() ?: 0)) {
                    val o = jobs!!.getJSONObject(i)
                    // id, phone and body are required and throw JSONException when absent, which
                    // ends the pass while the finally still records lastRun; lease_id may be null.
                    val job = SmsJob(
                        o.getLong("id"), if (o.isNull("lease_id")) null else o.optString("lease_id"),
                        o.getString("phone"), o.getString("body")
                    )
                    // Each attempt starts in the INTENT stage with the current time and a random
                    // UUID string.
                    val attempt = SendAttempt(
                        device, job.id, job.leaseId, UUID.randomUUID().toString(), job.body, job.phone,
                        System.currentTimeMillis(), SendStage.INTENT, null
                    )
                    // Written before process runs, and writeEntry throws when the commit fails, so
                    // no claimed job is processed without a stored record.
                    store.writeEntry(attempt)
                    runner.process(attempt)
                    // Claimed jobs left in this batch are not attempted once the runner asks for a
                    // retry.
                    if (runner.needsRetry) break
                }
                return runner.state as RunReport
            } finally {
                // Runs on every exit from the try, early returns and exceptions included, so
                // lastRun holds the runner's final report.
                lastRun = runner.state as RunReport
            }
        }
    }

    /**
     * isNull is true for a missing key and for JSON null, so both give null instead of optLong's
     * 0.
     */
    private fun JSONObject.optLongOrNull(name: String): Long? = if (isNull(name)) null else optLong(name)

    private fun JSONObject.optIntOrNull(name: String): Int? = if (isNull(name)) null else optInt(name)
}
