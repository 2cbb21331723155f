/*
 * Test harness that builds MainActivity with Robolectric, posts Capacitor bridge messages through
 * the androidBridge interface, and reads replies from the scripts RecordingWebView records. It
 * also plays the user (permission answers, back, front, toFront, dark, keyboard, install) and the
 * parts of the system Robolectric lacks (host for services, intents, network and installer, and
 * pass for time). The init block runs before the activity is built, because property initialisers
 * and init blocks run in declaration order and the Bridge checks the WebView version during setup.
 * Its state is the callback counter, the fresh() read position, the set of network callbacks
 * already told they are online, the set of install sessions already asked, and inFront.
 */
package com.telvatec.app

import android.app.Activity
import android.app.AppOpsManager
import android.app.UiModeManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Process
import android.os.SystemClock
import android.telecom.TelecomManager
import android.view.InsetsSource
import android.view.InsetsState
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import com.getcapacitor.MessageHandler
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.time.Instant

/**
 * Starts MainActivity and talks to its plug-ins the way native-bridge.js does (androidBridge.postMessage); plays the
 * parts of Android that Robolectric leaves out (host()).
 */
class Web {
    init { // Bridge checks the WebView version; Robolectric reports none by default
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "130.0.0.0" })
        RecordingWebView.scripts.clear()
        // Install sessions committed in an earlier test are cleared, so host() does not ask about
        // them.
        stubs.ShadowInstallSession.COMMITTED.clear()
        resetWorkManager()
        // The phone's clock shows the real time. The app, WorkManager and stubs read it as System.currentTimeMillis
        // (instrumented: robolectric.properties), so time passes for them only when the clock moves (pass()).
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        RuntimeEnvironment.getApplication().let { // usage access is off until the user allows it, as on a phone
            shadowOf(it.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), it.packageName, AppOpsManager.MODE_DEFAULT)
            // The same package serves as both the default and the system dialer.
            shadowOf(it.getSystemService(TelecomManager::class.java)).apply { setDefaultDialerPackage(DIALER); setSystemDialerPackage(DIALER) }
        }
    }
    /**
     * setup() runs create, start and resume, so the bridge and its WebView exist once this line
     * has run.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    private val app = activity.application
    /** Whether MainActivity is in front (false after another app came to the front). */
    var inFront = true
        private set
    /**
     * Network callbacks already told the phone is online; each one is told only once.
     */
    private val toldOnline = HashSet<ConnectivityManager.NetworkCallback>()
    /**
     * Install sessions already sent STATUS_PENDING_USER_ACTION; install() answers them.
     */
    private val asked = HashSet<Int>()
    /** The phone's network: Wi-Fi with validated internet access. */
    private val caps = NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).apply {
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
            NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
            NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED).forEach { addCapability(it) }
    }.build()
    /**
     * The object whose postMessage the page's script calls; send() calls it directly.
     */
    private val bridge = shadowOf(activity.bridge.webView).getJavascriptInterface("androidBridge") as MessageHandler
    private val keyboard = app.getSystemService(InputMethodManager::class.java)!!
    init { // the soft keyboard comes up or goes when the app (or the user) asks: the window's insets report it, a layout pass follows
        shadowOf(keyboard).setSoftInputVisibilityHandler { visible ->
            val decor = activity.window.decorView
            val insets = decor.viewRootImpl.insetsController
            // Marks the IME inset source visible or hidden over the lower half of the window. For
            // example, a 1080×1920 decor gets the frame (0, 960, 1080, 1920).
            insets.onStateChanged(InsetsState(insets.state, true).apply {
                getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime()).setFrame(0, decor.height / 2, decor.width, decor.height).setVisible(visible)
            })
        }
    }
    /** The screens the app opened in other apps (system settings and dialogs, links, viewers), oldest first. */
    val opened = ArrayList<Intent>()
    /**
     * The last location-accuracy request already answered. It is compared by identity, so a later
     * permission answer does not reuse it.
     */
    private var answered: ShadowActivity.IntentSenderRequest? = null
    private var configChanged = false
    /**
     * n numbers the callback ids; read counts the messages fresh() has already returned.
     */
    private var n = 0
    private var read = 0

    /** Posts "Plugin.method" with JSON options; returns the callback id. */
    fun send(target: String, options: String = "{}"): String {
        // target must contain exactly one dot: with none, the destructuring throws. options is
        // inserted raw, so it must be valid JSON.
        val (plugin, method) = target.split('.')
        // Ids run cb1, cb2 and so on, and are unique within this Web.
        val id = "cb${++n}"
        bridge.postMessage("""{"type":"message","callbackId":"$id","pluginId":"$plugin","methodName":"$method","options":$options}""")
        return id
    }

    /**
     * The user's answer, delivered as Android does (Activity.dispatchActivityResult): on the location accuracy screen
     * that Play services opened (accepted, it turns location and its accuracy on), else to the permission dialog.
     */
    fun answer(allow: Boolean) {
        val accuracy = shadowOf(activity).lastIntentSenderRequest
        if (accuracy != null && accuracy !== answered) {
            answered = accuracy
            // Accepting turns on both the accuracy flag and location itself before the result is
            // delivered.
            if (allow) { stubs.Device.accuracy = true; shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true) }
            return shadowOf(activity).callOnActivityResult(accuracy.requestCode, if (allow) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }
        // the thread that asked (a plug-in's) first returns from Activity.requestPermissions, which marks the request
        // as pending only after it has opened the dialog: as on a phone, the user answers after that
        loopers().filter { it != android.os.Looper.getMainLooper() }.forEach { idle(it) }
        // Fails if no permission was requested; the check below also requires the permission
        // dialog to be the next started activity.
        val req = shadowOf(activity).lastRequestedPermission!!
        check(shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) { "no permission dialog is showing" }
        // Permissions are granted before the result arrives, so a check the plug-in makes on
        // receiving it sees them granted.
        if (allow) shadowOf(activity.application).grantPermissions(*req.requestedPermissions)
        val r = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val dialog = shadowOf(activity).nextStartedActivityForResult!!
        // Every requested permission gets the same answer. For example, two permissions that are
        // denied give [DENIED, DENIED].
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(req.requestedPermissions.size) { r }))
    }

    /** The user comes back from the screen the app opened (result canceled); returns that screen's intent. */
    fun back(): Intent? = shadowOf(activity).nextStartedActivityForResult?.also {
        // Takes the screen off the started-activity list and delivers RESULT_CANCELED; returns
        // null when no screen is open.
        shadowOf(activity).receiveResult(it.intent, Activity.RESULT_CANCELED, null)
    }?.intent

    /** Every window.Capacitor.fromNative({...}) message so far (replies and events), oldest first. */
    fun messages(): List<JSONObject> = RecordingWebView.scripts.toList()
        .filter { it.startsWith("window.Capacitor.fromNative(") }
        .map { JSONObject(it.removePrefix("window.Capacitor.fromNative(").removeSuffix(")")) }

    /** Messages not returned by an earlier call of fresh(). */
    fun fresh(): List<JSONObject> = messages().let { all -> all.drop(read).also { read = all.size } }

    /** The latest message for callback id, or null after ~5 s. */
    fun await(id: String): JSONObject? {
        // lastOrNull takes the newest reply for the id, since a callback can be answered more than
        // once.
        val found = { messages().lastOrNull { it.optString("callbackId") == id } }
        return if (idleUntil { found() != null }) found() else null
    }

    /**
     * Throws a NullPointerException when no reply arrives within the wait.
     */
    fun call(target: String, options: String = "{}") = await(send(target, options))!!

    /** Runs the main looper and the other loopers (plug-in HandlerThread) once. */
    fun idle() {
        loopers().forEach { idle(it) }
        // The pause lets work on plain threads that are not loopers (executors) advance. It also
        // makes idleUntil's 500 rounds last about 5 s.
        Thread.sleep(10)
    }

    private fun idle(looper: android.os.Looper) { // a looper may quit meanwhile
        // The exception is rethrown only when the looper is still alive and not quitting.
        try { shadowOf(looper).idle() } catch (e: IllegalStateException) { if (looper.thread.isAlive && !quitting(looper)) throw e }
    }

    private fun loopers() = ShadowLooper.getAllLoopers().filter { it.thread.isAlive && !quitting(it) }

    /**
     * Reads MessageQueue's private quitting flag through reflection.
     */
    private fun quitting(looper: android.os.Looper) = ReflectionHelpers.getField<Boolean>(looper.queue, "mQuitting")

    /** Idles until cond holds, ~5 s at most. */
    fun idleUntil(cond: () -> Boolean): Boolean {
        // The condition is checked before each idle and once more after the last one.
        repeat(500) {
            if (cond()) return true
            idle()
        }
        return cond()
    }

    /**
     * Android's part after each step: starts services the app started, delivers the app's own activity intents
     * (notification taps, pending intents) to the running MainActivity as its singleTask launch mode does (new
     * intent) and keeps the others (opened), tells network callbacks that the phone is online, and has the package
     * installer ask the user to confirm each committed install session.
     */
    fun host() {
        stubs.Services.run(app)
        // Each app intent is delivered to MainActivity as a new intent. In front, the activity is
        // paused and resumed around it; otherwise it is brought to the front after the intent.
        generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed().forEach { intent -> // taken newest first, delivered oldest first
            if (intent.component?.className != MainActivity::class.java.name) opened.add(intent)
            else if (inFront) controller.pause().newIntent(intent).resume() else controller.newIntent(intent).also { toFront() }
        }
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The capabilities are set only before the first callback has been told, which means on
        // the first host() calls.
        if (toldOnline.isEmpty()) shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        (shadowOf(cm).networkCallbacks - toldOnline).forEach { toldOnline.add(it); it.onAvailable(cm.activeNetwork!!); it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        (stubs.ShadowInstallSession.COMMITTED.keys - asked).forEach {
            asked.add(it)
            installerAnswer(it, PackageInstaller.STATUS_PENDING_USER_ACTION)
        }
    }

    /** The user's answer on the installer's confirmation screen: Android installs (true) or not, and reports it. */
    fun install(ok: Boolean) {
        // Answers every session asked so far and removes it from COMMITTED, so host() does not ask
        // about it again.
        asked.forEach {
            installerAnswer(it, if (ok) PackageInstaller.STATUS_SUCCESS else PackageInstaller.STATUS_FAILURE_ABORTED)
            stubs.ShadowInstallSession.COMMITTED.remove(it)
        }
        asked.clear()
    }

    private fun installerAnswer(session: Int, status: Int) {
        val extras = Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, session).putExtra(PackageInstaller.EXTRA_STATUS, status)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) extras.putExtra(Intent.EXTRA_INTENT, Intent(PackageInstaller.ACTION_CONFIRM_INSTALL))
        // Fires the status target stored for the session at commit, carrying the session id and
        // status extras.
        stubs.ShadowInstallSession.COMMITTED[session]!!.sendIntent(app, 0, extras, null, null)
    }

    /** Another app (package) comes to the front: MainActivity goes to the background; usage events record it. */
    fun front(pkg: String) {
        // Only an activity that is in front is paused and stopped; the usage event is recorded
        // either way, at the current time.
        if (inFront) controller.pause().stop()
        inFront = false
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED)
    }

    /** The user comes back to the app: from a screen it opened, from another app, or after the screen was off. */
    fun toFront() {
        // Any screen the app opened is dismissed first with a cancelled result. A dark-theme
        // change made while away is applied on return.
        back()
        if (inFront) controller.pause().resume() else controller.restart().resume()
        inFront = true
        if (configChanged) configuration()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addEvent(app.packageName, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED)
    }

    /** The user closes the soft keyboard. */
    fun hideKeyboard() = keyboard.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)

    /** The user switches the phone's dark theme: the running MainActivity hears of it at once, or on its return from the background. */
    fun dark(on: Boolean) {
        // The night mode and the resource qualifiers are both switched. In the background, the
        // change waits in configChanged until toFront.
        app.getSystemService(UiModeManager::class.java)!!.nightMode = if (on) UiModeManager.MODE_NIGHT_YES else UiModeManager.MODE_NIGHT_NO
        RuntimeEnvironment.setQualifiers(if (on) "+night" else "+notnight")
        configChanged = true
        if (inFront) configuration()
    }

    private fun configuration() {
        configChanged = false
        controller.configurationChange(Configuration(app.resources.configuration))
    }

    /**
     * Time passes for the phone: the clock moves to each timer of a looper that comes due on the way, which then runs,
     * with step() between (the other threads' work, Android's part); then to the end.
     */
    fun pass(ms: Long, step: () -> Unit) {
        // For example, pass(86_400_000) with a timer due 1,000 ms ahead moves the clock 1,000 ms,
        // calls step, and then looks for the next timer. Timers at or before now are left for
        // step, and with none ahead the clock jumps to the end.
        val end = SystemClock.uptimeMillis() + ms
        while (true) {
            val now = SystemClock.uptimeMillis()
            // The earliest timer still ahead across all live loopers, or null when there is none.
            val next = loopers().map { shadowOf(it).nextScheduledTaskTime.toMillis() }.filter { it > now }.minOrNull()
            val to = minOf(next ?: end, end)
            ShadowSystemClock.advanceBy(Duration.ofMillis(to - now))
            step()
            if (to >= end) return
        }
    }

    /** The windows the app shows now: its overlays over other apps, and its own screen; each with its views. */
    fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        .filter { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY } +
        activity.window.decorView

    /** The texts shown in view (visible text views and buttons), in order. */
    fun texts(view: View): List<String> = textViews(view).map { it.text.toString() }.filter { it.isNotBlank() }

    /** The clickable text views (buttons, the card's ✕) in view. */
    fun buttons(view: View): List<TextView> = textViews(view).filter { it.hasOnClickListeners() }

    /**
     * An invisible or gone view hides its whole subtree. A TextView, Button included, is returned
     * without looking inside it.
     */
    private fun textViews(view: View): List<TextView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /** The phone's dialer (its call screen). */
        const val DIALER = "com.android.dialer"

        /** WorkManager keeps its instance (and an earlier test's Application) in statics; each test has a new Application. */
        fun resetWorkManager() = listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            // Clearing both static fields makes the next getInstance build a new instance for the
            // current Application.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }
}
