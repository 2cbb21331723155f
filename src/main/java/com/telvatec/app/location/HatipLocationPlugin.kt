/*
 * Bridges Capacitor JavaScript calls to an Android location service and to Google's location
 * settings. start first checks that Google Play services are usable, then asks for location
 * permission and, on API 33+, notification permission through permission callbacks, and finally
 * starts LocationService with a START action and a priority extra; stop sends a STOP action.
 * resolveAccuracy checks the location settings and may open Google's settings dialog through a
 * launcher registered in load. The pending call is kept in accuracyCall until the activity result
 * arrives. Status replies merge the tracker snapshot with live permission, location-enabled and
 * Play services flags.
 */
package com.telvatec.app.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.WorkSource
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import app.api.TrackingStatus
import com.getcapacitor.JSObject
import com.getcapacitor.PermissionState
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import com.getcapacitor.annotation.PermissionCallback
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Konum paylaşımı köprüsü. START bir ÖN PLAN servisi; OS "ön planda tut"
 * bildirimi gösterir. İzinler alias'lardır: ACCESS_* konum,
 * POST_NOTIFICATIONS servis bildirimi içindir.
 * Google Play hizmeti yoksa servis hiç BAŞLATILMAZ; "açtım, paylaşıyor"
 * yalanı olmasın diye çağrı dürüstçe reddedilir.
 */
@CapacitorPlugin(
    name = "HatipLocation",
    permissions = [
        Permission(alias = "location", strings = ["android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"]),
        Permission(alias = "notifications", strings = ["android.permission.POST_NOTIFICATIONS"]),
    ],
)
class HatipLocationPlugin : Plugin() {

    override fun load() {
        // Uygulama içi "Konum" yükseltme diyaloğunun sonucu (Google'ın konum UI'ı).
        accuracyLauncher = bridge.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { res ->
            val call = accuracyCall
            // Cleared before resolving so that a later resolveAccuracy call is no longer refused
            // by the in-flight guard.
            accuracyCall = null
            call?.resolve(JSObject().put("result",
                if (res.resultCode == android.app.Activity.RESULT_OK) "accepted" else "declined"))
        }
    }

    // Yüksek hassasiyeti UYGULAMA İÇİNDEN aç: Google'ın konum ayarı diyaloğu açılır.
    private var accuracyLauncher: ActivityResultLauncher<IntentSenderRequest>? = null
    /**
     * Non-null only while a settings dialog is outstanding, so at most one resolution runs at a
     * time; a second call meanwhile gets "unavailable".
     */
    private var accuracyCall: PluginCall? = null

    @PluginMethod
    fun resolveAccuracy(call: PluginCall) {
        // Her durumda resolve+result (reject YOK).
        val once = { call.resolve(JSObject().put("result", "unavailable")) }
        val launcher = accuracyLauncher
        // Any of these cases resolves with "unavailable": Play services missing, load not yet run,
        // or a dialog already open.
        if (!playServicesReady() || launcher == null || accuracyCall != null) {
            once(); return
        }
        val requests = ArrayList<LocationRequest>()
        // Always evaluates to 1000, so max update delay equals the 1000 ms interval.
        val max = Math.max(0L, 1000L)
        val source = WorkSource(null)
        // A single high-accuracy request at a 1000 ms interval that waits for an accurate fix; the
        // settings check asks whether the device can satisfy it.
        requests.add(LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).setMaxUpdateDelayMillis(max).setWaitForAccurateLocation(true).build())
        val settings = LocationSettingsRequest.Builder().addAllLocationRequests(requests).build()
        LocationServices.getSettingsClient(context).checkLocationSettings(settings)
            .addOnCompleteListener { task ->
                // Çözüm gerekiyor mu? (zaten açıksa null döner)
                val resolvable = if (task.isSuccessful) null else task.exception as? ResolvableApiException
                // Success maps to "satisfied" and a non-resolvable failure to "unavailable"; only
                // a resolvable failure leaves early null and goes on to the dialog.
                val early: String? = when {
                    task.isSuccessful -> "satisfied"
                    resolvable == null -> "unavailable"
                    else -> null
                }
                // Returning here skips the dialog path, so accuracyCall stays untouched.
                if (early != null) { call.resolve(JSObject().put("result", early)); return@addOnCompleteListener }
                try {
                    // Set before launch so the result callback in load finds this call; if launch
                    // throws, it is reset below.
                    accuracyCall = call
                    // The cast holds because early is null only when resolvable is non-null.
                    val pending = (resolvable as ResolvableApiException).resolution
                    launcher.launch(IntentSenderRequest.Builder(pending.intentSender).build())
                } catch (e: Exception) {
                    accuracyCall = null; once()
                }
            }
    }

    @PluginMethod
    fun start(call: PluginCall) {
        if (!playServicesReady()) {
            // The second argument is the error code, so JavaScript can tell this case apart from a
            // permission refusal.
            call.reject(NO_PLAY_SERVICES_MESSAGE, NO_PLAY_SERVICES)
            return
        }
        if (!hasAnyLocation()) {
            // The callback is looked up by its method name, so renaming locationDone breaks this
            // flow.
            requestPermissionForAlias("location", call, "locationDone")
            return
        }
        askNotificationsThenStart(call)
    }

    @PermissionCallback
    private fun locationDone(call: PluginCall) {
        // Kaba konum bile verildiyse devam; hiçbiri yoksa dur.
        if (!hasAnyLocation()) {
            // Resolving is skipped here, so the service is not started.
            call.reject("Konum izni verilmedi; paylaşım başlatılmadı")
            return
        }
        // Location is granted at this point, so only the notification step remains.
        askNotificationsThenStart(call)
    }

    @PermissionCallback
    private fun notificationsDone(call: PluginCall) {
        // Bildirim reddedilse de servis başlatılır.
        startNow(call)
    }

    private fun askNotificationsThenStart(call: PluginCall) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices go
        // straight to startNow.
        if (Build.VERSION.SDK_INT >= 33 &&
            getPermissionState("notifications") != PermissionState.GRANTED) {
            requestPermissionForAlias("notifications", call, "notificationsDone")
            return
        }
        startNow(call)
    }

    private fun startNow(call: PluginCall) {
        // Defaults to "high" when JavaScript passes no priority.
        val priority = call.getString("priority") ?: "high"
        val intent = Intent(context, LocationService::class.java)
            .setAction("com.telvatec.app.location.START")
            .putExtra("priority", priority)
        // From API 26 the service must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= 26) ContextCompat.startForegroundService(context, intent)
        else context.startService(intent)
        // Resolves right away, before the service has run. The reply is built from the requested
        // priority, not from the tracker snapshot.
        call.resolve(statusObject(TrackingStatus(true, priority, null, null, 0x50)))
    }

    @PluginMethod
    fun stop(call: PluginCall) {
        val intent = Intent(context, LocationService::class.java)
            .setAction("com.telvatec.app.location.STOP")
        context.startService(intent)
        // Reports the state as off while keeping the tracker's current priority, without waiting
        // for the service to stop.
        call.resolve(statusObject(TrackingStatus(false, LocationService.tracker.snapshot().priority, null, null, 0x50)))
    }

    @PluginMethod
    fun status(call: PluginCall) {
        // Play hizmeti yoksa ayar sorgusu yapılmadan hemen döner. Hassasiyet
        // sorgusu 1,5 sn içinde dönmezse accuracyEnabled olmadan yanıtlanır.
        val once = java.util.concurrent.atomic.AtomicBoolean(false)
        fun emit(accuracyEnabled: Boolean?) {
            // Whichever comes first wins, either the settings listener or the 1500 ms timeout. For
            // example, a listener reply at 400 ms resolves the call, and the later timeout returns
            // here.
            if (!once.compareAndSet(false, true)) return
            val resp = statusObject()
            if (accuracyEnabled != null) resp.put("accuracyEnabled", accuracyEnabled)
            call.resolve(resp)
        }
        if (!playServicesReady()) { emit(null); return }
        // Guarantees a reply even if the settings task never completes; the reply then has no
        // accuracyEnabled field.
        Handler(Looper.getMainLooper()).postDelayed({ emit(null) }, 1500)   // askıda kalma
        LocationServices.getSettingsClient(context).isGoogleLocationAccuracyEnabled
            .addOnCompleteListener { t ->
                emit(if (t.isSuccessful) t.result else null)
            }
    }

    /**
     * True if either permission is granted, so coarse-only access counts as having location.
     */
    private fun hasAnyLocation(): Boolean = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    ).any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Defaults to the live tracker snapshot. The permission, location-enabled, app label and Play
     * services fields are read fresh on every call.
     */
    private fun statusObject(s: app.api.TrackingStatus = LocationService.tracker.snapshot()): JSObject =
        JSObject()
            .put("on", s.on)
            .put("priority", s.priority)
            .put("lastSentAt", s.lastSentAt)
            .put("lastAccuracyM", s.lastAccuracyM)
            .put("error", s.error)
            .put("sent", s.sent)
            .put("locationPermission", hasAnyLocation())
            .put("precise", ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            .put("locationEnabled", LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE)
                as android.location.LocationManager))
            .put("appName", context.applicationInfo.loadLabel(context.packageManager).toString())
            .put("playServices", playServicesReady())

    /**
     * Any result other than SUCCESS counts as not ready, including states that need an update.
     */
    private fun playServicesReady(): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    companion object {
        const val NO_PLAY_SERVICES = "no_play_services"
        const val NO_PLAY_SERVICES_MESSAGE =
            "Bu telefonda Google Play hizmetleri yok; canlı konum paylaşılamaz. " +
            "Sipariş, müşteri ve panel işleri bu telefonda açık."

        /** status()'s reply for StatusReplyCallback: only the first caller for once resolves the call. */
        @JvmStatic
        fun resolveStatusOnce(once: AtomicBoolean, plugin: HatipLocationPlugin, call: PluginCall, accuracyEnabled: Boolean?): Any {
            // Same first-caller-wins rule as emit in status: only the first call on a given flag
            // resolves, and later ones do nothing.
            if (once.compareAndSet(false, true)) {
                val resp = plugin.statusObject()
                if (accuracyEnabled != null) resp.put("accuracyEnabled", accuracyEnabled)
                call.resolve(resp)
            }
            return Unit
        }
    }
}
