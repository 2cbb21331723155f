package com.telvatec.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.work.impl.WorkManagerImpl
import com.getcapacitor.MessageHandler
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

/** Starts MainActivity and talks to its plug-ins the way native-bridge.js does (androidBridge.postMessage). */
class Web {
    init { // Bridge checks the WebView version; Robolectric reports none by default
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "130.0.0.0" })
        RecordingWebView.scripts.clear()
        resetWorkManager()
    }
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    private val bridge = shadowOf(activity.bridge.webView).getJavascriptInterface("androidBridge") as MessageHandler
    private var n = 0
    private var read = 0

    /** Posts "Plugin.method" with JSON options; returns the callback id. */
    fun send(target: String, options: String = "{}"): String {
        val (plugin, method) = target.split('.')
        val id = "cb${++n}"
        bridge.postMessage("""{"type":"message","callbackId":"$id","pluginId":"$plugin","methodName":"$method","options":$options}""")
        return id
    }

    /** The user's answer to the permission dialog now showing, delivered as Android does (Activity.dispatchActivityResult). */
    fun answer(allow: Boolean) {
        val req = shadowOf(activity).lastRequestedPermission!!
        if (allow) shadowOf(activity.application).grantPermissions(*req.requestedPermissions)
        val r = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val dialog = shadowOf(activity).nextStartedActivityForResult!!
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(req.requestedPermissions.size) { r }))
    }

    /** The user comes back from the screen the app opened (result canceled); returns that screen's intent. */
    fun back(): Intent? = shadowOf(activity).nextStartedActivityForResult?.also {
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
        val found = { messages().lastOrNull { it.optString("callbackId") == id } }
        return if (idleUntil { found() != null }) found() else null
    }

    fun call(target: String, options: String = "{}") = await(send(target, options))!!

    /** Runs the main looper and the other loopers (plug-in HandlerThread) once. */
    fun idle() {
        ShadowLooper.getAllLoopers().filter { it.thread.isAlive }.forEach { // a looper may quit meanwhile
            try { shadowOf(it).idle() } catch (e: IllegalStateException) { if (it.thread.isAlive) throw e }
        }
        Thread.sleep(10)
    }

    /** Idles until cond holds, ~5 s at most. */
    fun idleUntil(cond: () -> Boolean): Boolean {
        repeat(500) {
            if (cond()) return true
            idle()
        }
        return cond()
    }

    companion object {
        /** WorkManager keeps its instance (and an earlier test's Application) in statics; each test has a new Application. */
        fun resetWorkManager() = listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }
}
