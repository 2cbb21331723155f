/*
 * Bridges JavaScript to the native SMS subsystem: methods check or request permissions, open
 * settings screens, store flags or start background work, and most replies are the snapshot built
 * by statusObject. Settings screens go through openFirst, which tries intents in order;
 * settingsDone answers the JS call once the user comes back. SIM selection and server sync each
 * build a fresh SessionActor on the shared AppServices executor and reply through the companion
 * callbacks, which turn a result into a resolve or a reject. Resume marks the app as foreground
 * and starts one 60-second ticker; pause cancels it.
 */
package com.telvatec.app.messaging

import actor.SessionActor
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.core.app.NotificationManagerCompat
import com.getcapacitor.JSArray
import com.getcapacitor.JSObject
import com.getcapacitor.PermissionState
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.ActivityCallback
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import com.getcapacitor.annotation.PermissionCallback
import app.telvatec.notify.AppServices
import app.telvatec.notify.Blocked
import app.telvatec.notify.DeviceUtils
import app.telvatec.notify.ManufacturerDetector
import app.telvatec.notify.RunReport
import core.UpdateRequiredException
import org.json.JSONObject
import app.upload.ResponseAction
import app.upload.SessionProvider
import app.upload.SessionSnapshot as SessionState
import app.upload.SessionState as SessionStatus
import sim.SimUtils
import java.util.concurrent.TimeUnit

/**
 * JS bridge for the native SMS subsystem.
 */
@CapacitorPlugin(
    name = "HatipSms",
    permissions = [
        Permission(alias = "sms", strings = [Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE]),
        Permission(alias = "notifications", strings = [Manifest.permission.POST_NOTIFICATIONS])
    ]
)
class HatipSmsPlugin : Plugin() {

    @PluginMethod
    fun requestSmsPermission(call: PluginCall) {
        // When the permission is already granted, the status is returned at once and the system
        // dialog is skipped.
        if (getPermissionState("sms") == PermissionState.GRANTED) {
            call.resolve(statusObject())
            return
        }
        requestPermissionForAlias("sms", call, "smsPermissionDone")
    }

    /**
     * The call resolves with the status whether the user granted or denied. JS reads the outcome
     * from the `permission` field.
     */
    @PermissionCallback
    private fun smsPermissionDone(call: PluginCall) = call.resolve(statusObject())

    @PluginMethod
    fun requestNotifications(call: PluginCall) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            call.resolve(statusObject()); return
        }
        // A runtime prompt is possible only on Android 13 and later, where POST_NOTIFICATIONS is a
        // runtime permission, and only while its state still allows asking. On older versions, or
        // after a permanent denial, the code falls through to the settings screens.
        val promptable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            getPermissionState("notifications").let {
                it == PermissionState.PROMPT || it == PermissionState.PROMPT_WITH_RATIONALE
            }
        if (promptable) {
            requestPermissionForAlias("notifications", call, "notificationsDone")
            return
        }
        // `promptOnly` lets JS ask only for the dialog and never be sent to settings. A missing
        // flag counts as false, and `== true` turns a null Boolean into false.
        if (call.getBoolean("promptOnly", false) == true) {
            call.resolve(statusObject())
            return
        }
        val settings = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        // The app-notification settings screen is tried first. The app-details page is the
        // fallback on devices that cannot resolve it.
        openFirst(call, listOf(settings, appDetails()))
    }

    @PermissionCallback
    private fun notificationsDone(call: PluginCall) = call.resolve(statusObject())

    @PluginMethod
    fun requestBatteryExemption(call: PluginCall) {
        val pm = context.getSystemService(PowerManager::class.java)
        // A missing PowerManager counts as "not exempt", so the settings screens are still
        // offered.
        if (pm != null && pm.isIgnoringBatteryOptimizations(context.packageName)) {
            call.resolve(statusObject())
            return
        }
        val direct = Intent(
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Uri.parse("package:${context.packageName}")
        )
        // Intents go from most to least direct: the per-app exemption dialog, then the general
        // battery-optimization list, then app details.
        openFirst(
            call,
            listOf(direct, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), appDetails())
        )
    }

    @PluginMethod
    fun openVendorSettings(call: PluginCall) {
        // OEM autostart screens first, then the app-details page as the fallback.
        openFirst(call, DeviceUtils.getAutoStartIntents() + appDetails())
    }

    @PluginMethod
    fun setVendorChecked(call: PluginCall) {
        // The `done` flag defaults to true when it is absent. The stored value is read back by
        // background() as `vendorChecked`.
        AppServices.vendorPrefs(context).prefs.edit()
            .putBoolean("vendor_checked", call.getBoolean("done", true) == true)
            .apply()
        call.resolve(statusObject())
    }

    @PluginMethod
    fun setSim(call: PluginCall) {
        val wanted = call.getInt("subscriptionId")
        // A null subscriptionId skips the slot check and is passed on to registerSim as null. Any
        // other value must match an inserted SIM, or the call is rejected before any session work
        // starts.
        if (wanted != null &&
            SimUtils.simSlots(context).none { it.subscriptionId == wanted }
        ) {
            call.reject("Seçilen SIM bu telefonda takılı değil")
            return
        }
        // The SIM choice is submitted through the session actor on the shared executor.
        val callback = { _: SessionState, result: Result<SessionState?> -> setSimCallback(call, this, result) }
        val appContext = context.applicationContext
        val store = SessionProvider.session(appContext)
        val executor = AppServices.executor
        val actor = SessionActor(store, executor)
        val mapper = { state: SessionState -> AppServices.registerSim(appContext, state, wanted) }
        // The state is read on the calling thread, before the executor runs. The mapper and the
        // actor therefore start from the state seen when the call arrived.
        val current = store.currentState()
        executor.execute { actor.submit(current, mapper, callback) }
    }

    @PluginMethod
    fun runNow(call: PluginCall) {
        // Runs one cycle on the background executor and replies with the fresh status.
        val callback = { report: RunReport -> runNowCallback(call, this, report) }
        // The plugin's context is copied into a local before the lambda is queued, so the executor
        // thread uses that captured reference.
        val context = context
        AppServices.executor.execute { callback(AppServices.runSync(context)) }
    }

    /**
     * Refreshes the session from the server through the session actor.
     */
    @PluginMethod
    fun sync(call: PluginCall) {
        // Same flow as setSim, but the mapper refreshes the session from the server instead of
        // registering a SIM. A null success or an exception is mapped to a rejection in
        // syncCallback.
        val callback = { _: SessionState, result: Result<SessionState?> -> syncCallback(call, this, result) }
        val appContext = context.applicationContext
        val store = SessionProvider.session(appContext)
        val executor = AppServices.executor
        val actor = SessionActor(store, executor)
        val mapper = { state: SessionState -> AppServices.refreshSession(appContext, state) }
        val current = store.currentState()
        executor.execute { actor.submit(current, mapper, callback) }
    }

    @PluginMethod
    fun status(call: PluginCall) = call.resolve(statusObject())

    /**
     * The default argument reads the stored session. Actor callbacks pass the freshly returned
     * state, so the reply shows the result even if the store has not caught up.
     */
    private fun statusObject(
        session: SessionState = SessionProvider.session(context).currentState()
    ): JSObject {
        val readiness = SimUtils.readiness(context, session.simId)
        val sims = JSArray()
        // Slot indexes are shown 1-based. For example, slotIndex 0 is reported as slot 1. A
        // missing carrier name becomes an empty string.
        for (slot in SimUtils.simSlots(context)) sims.put(
            JSObject()
                .put("subscriptionId", slot.subscriptionId)
                .put("slot", slot.slotIndex + 1)
                .put("carrier", slot.carrierName ?: "")
        )
        val last = AppServices.lastRun
        val status = JSObject()
            .put("permission", getPermissionState("sms") == PermissionState.GRANTED)
            .put(
                "readiness",
                when {
                    // Order decides the label. An update-required verdict from the last run wins
                    // over a Blocked readiness, which wins over READY.
                    last?.claimAct == ResponseAction.UPDATE_REQUIRED -> "Uygulamayı güncelleyin"
                    readiness is Blocked -> readiness.reason.name
                    else -> "READY"
                }
            )
            .put("sims", sims)
            .put("appVariant", "auto")
            .put("sender", AppServices.resolveSender(context, session))
            // Server-side sender flag, only when it belongs to the current epoch.
            .put(
                "serverSender",
                AppServices.lastSenderResult?.takeIf { it.epoch == session.epoch }?.sender ?: JSONObject.NULL
            )
            .put("deviceId", session.deviceId ?: JSONObject.NULL)
            .put("deviceName", DeviceUtils.getDeviceInfo(context).name ?: JSONObject.NULL)
            .put("subscriptionId", session.simId ?: JSONObject.NULL)
            .put("pendingAttempts", AppServices.sessionStore(context).listPendingEntries().size)
            .put("parkedAttempts", AppServices.sessionStore(context).listEntries().size)
        // Quarantined keys in the session prefs are counted under the holder's lock. The total
        // adds them to the session store's quarantine keys: for example, 2 store keys plus 3
        // `quarantine_` prefs give 5.
        val prefsHolder = SessionProvider.session(context)
        val quarantinedKeys = synchronized(prefsHolder) {
            prefsHolder.delegate.keys().count { it.startsWith("quarantine_") }
        }
        return status
            .put(
                "quarantined",
                AppServices.sessionStore(context).quarantine.keys().size + quarantinedKeys
            )
            .put("realSmsEnabled", true)
            .put(
                "last",
                last?.let {
                    // Built only when a run has been recorded. Before the first run, `last` gets
                    // null. The report's `rejected` count is shown to JS as `skipped`.
                    JSObject()
                        .put("sent", it.sent)
                        .put("failed", it.failed)
                        .put("unknown", it.unknown)
                        .put("skipped", it.rejected)
                        .put("unreported", it.unreported)
                        .put("dropped", it.dropped)
                        .put("reconciled", it.reconciled)
                }
            )
            .put("background", background(session))
    }

    /**
     * Gathers background-delivery health. Wake counters default to 0 before any wake is recorded,
     * and a missing PowerManager reports batteryUnrestricted as false.
     */
    private fun background(session: SessionState): JSObject {
        val prefs = AppServices.vendorPrefs(context).prefs
        val wakes = prefs.getInt("wake_count", 0)
        val downgraded = prefs.getInt("wake_downgraded", 0)
        val pm = context.getSystemService(PowerManager::class.java)
        return JSObject()
            .put("push", AppServices.pushStatus(context, session))
            .put("wakes", wakes)
            .put("downgraded", downgraded)
            .put("batteryUnrestricted", pm != null && pm.isIgnoringBatteryOptimizations(context.packageName))
            .put("notifications", NotificationManagerCompat.from(context).areNotificationsEnabled())
            .put("vendor", ManufacturerDetector.detect() ?: JSONObject.NULL)
            .put("vendorChecked", prefs.getBoolean("vendor_checked", false))
    }

    override fun handleOnResume() {
        val appContext = context.applicationContext
        AppServices.isForeground = true
        val counter = DeviceUtils.smsCounter
        // The SMS counters are zeroed together under the counter's lock, so another thread holding
        // that lock sees either all three old values or all three zeros.
        synchronized(counter) {
            counter.sent = 0
            counter.failed = 0
            counter.queued = 0
        }
        AppServices.startUp(appContext)
        // A resume only triggers a sync when the stored sender epoch still matches the active session.
        val active = SessionProvider.session(appContext).currentState()
        val trigger = AppServices.syncTrigger(appContext)
        // An epoch marker exists only for an ACTIVE session with a device id. Otherwise no sync is
        // scheduled on resume.
        val markerEpoch = if (active.state == SessionStatus.ACTIVE && active.deviceId != null) {
            active.epoch
        } else {
            null
        }
        synchronized(trigger.lock) {
            if (markerEpoch != null) {
                val epochStore = AppServices.epochStore(trigger.delegate.context)
                val storedEpoch = synchronized(epochStore.lock) {
                    epochStore.prefs.getString("sender_epoch")
                }
                // Because `&&` short-circuits, guard is consulted only when the stored epoch
                // equals the active one.
                if (storedEpoch == markerEpoch && trigger.guard(markerEpoch)) {
                    trigger.delegate.scheduleSmsSync()
                }
            }
        }
        synchronized(AppServices.wakeLock) {
            // Idempotent: don't stack a second ticker on top of the one already running.
            if (AppServices.periodicFuture == null) {
                // The first tick runs at once, and each later tick starts 60 seconds after the
                // previous one ends. The future is kept so handleOnPause can cancel it.
                AppServices.periodicFuture = AppServices.executor.scheduleWithFixedDelay(
                    { AppServices.periodicTick(appContext) },
                    0L, 60L, TimeUnit.SECONDS
                )
            }
        }
    }

    override fun handleOnPause() {
        AppServices.isForeground = false
        synchronized(AppServices) {
            // cancel(false) lets a task that is already running finish. Setting the field to null
            // lets the next resume schedule a new one.
            AppServices.pauseFuture?.cancel(false)
            AppServices.pauseFuture = null
        }
        synchronized(AppServices.wakeLock) {
            AppServices.periodicFuture?.cancel(false)
            AppServices.periodicFuture = null
        }
    }

    private fun appDetails() = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:${context.packageName}")
    )

    /**
     * ActivityNotFoundException and SecurityException move on to the next intent. Any other
     * exception escapes to the caller.
     */
    private fun openFirst(call: PluginCall, intents: List<Intent>) {
        for (intent in intents) {
            try {
                startActivityForResult(call, intent, "settingsDone")
                return
            } catch (_: ActivityNotFoundException) {
            } catch (_: SecurityException) {
            }
        }
        // Reached only when every intent failed to launch. The call is released from the bridge
        // and then rejected with the manual-navigation hint.
        bridge.releaseCall(call)
        call.reject("Ayar ekranı açılamadı; telefonun Ayarlar uygulamasında TelvaTec Otomatik'i bulun")
    }

    @ActivityCallback
    private fun settingsDone(call: PluginCall?, result: ActivityResult) {
        // The result code is ignored. JS gets the re-read status, which shows whatever the user
        // changed on the settings screen.
        call?.resolve(statusObject())
    }

    companion object {
        /** PluginInvoker's form (source 0): the actor's state and boxed result. */
        @JvmStatic
        fun setSimCallback(call: PluginCall, plugin: HatipSmsPlugin, state: SessionState, outcome: app.result.Outcome): Any {
            // Converts the boxed outcome and hands it to the private overload. The Unit return
            // satisfies the `Any` signature.
            setSimCallback(call, plugin, outcome.toResult())
            return Unit
        }

        /** PluginInvoker's form (other sources). */
        @JvmStatic
        fun syncCallback(call: PluginCall, plugin: HatipSmsPlugin, state: SessionState, outcome: app.result.Outcome): Any {
            syncCallback(call, plugin, outcome.toResult())
            return Unit
        }

        private fun app.result.Outcome.toResult(): Result<SessionState?> {
            // A non-null exception from the outcome becomes a failure. Otherwise the value is cast
            // to a nullable session state.
            val failure = app.result.Outcome.exceptionOrNull(value)
            return if (failure != null) Result.failure(failure) else Result.success(value as SessionState?)
        }

        private fun setSimCallback(
            call: PluginCall, plugin: HatipSmsPlugin,
            result: Result<SessionState?>
        ) {
            result.fold(
                onSuccess = {
                    if (it == null) {
                        call.reject("Telefon sunucuya kaydedilemedi; bağlantıyı kontrol edip yeniden deneyin")
                    } else {
                        call.resolve(plugin.statusObject(it))
                    }
                },
                onFailure = { call.reject(it.message ?: "SIM seçimi kaydedilemedi") }
            )
        }

        private fun runNowCallback(call: PluginCall, plugin: HatipSmsPlugin, report: RunReport) {
            // An update-required verdict rejects the call. Every other report resolves with the
            // current status, even if the run had failures.
            if (report.claimAct == ResponseAction.UPDATE_REQUIRED) {
                call.reject("Uygulamayı güncelleyin")
                return
            }
            call.resolve(plugin.statusObject())
        }

        private fun syncCallback(
            call: PluginCall, plugin: HatipSmsPlugin,
            result: Result<SessionState?>
        ) {
            result.fold(
                onSuccess = {
                    if (it == null) {
                        call.reject("Sunucuya ulaşılamadı; bağlantıyı kontrol edip yeniden deneyin")
                    } else {
                        call.resolve(plugin.statusObject(it))
                    }
                },
                onFailure = {
                    if (it is UpdateRequiredException) {
                        // The `client_update_required` code lets JS tell this case apart from
                        // ordinary connection errors, which carry only a message.
                        call.reject("Uygulamayı güncelleyin", "client_update_required")
                    } else {
                        call.reject(it.message ?: "Sunucuya ulaşılamadı")
                    }
                }
            )
        }

    }
}
