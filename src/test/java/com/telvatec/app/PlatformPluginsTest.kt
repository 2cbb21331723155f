/*
 * Exercises the permissions, view and readiness plugins through the web bridge under Robolectric.
 * Each test grants or denies permissions and roles on shadows, then reads the plugin's reply or
 * the activity it launched. Calls that open a dialog or another screen go out with web.send; the
 * test then idles, answers or returns with web.back, and only then awaits the reply. Listener
 * tests register with addListener and count the bridge messages that carry that callback id.
 * Readiness reports reach Backend keyed by tenant and user.
 */
package com.telvatec.app

import android.Manifest
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** HatipPermissions, HatipView and HatipReadiness as the web app calls them. */
@RunWith(RobolectricTestRunner::class)
class PlatformPluginsTest {
    private val backend = stubs.Backend.start()
    private val web = Web()
    private val app = web.activity.application

    /**
     * AppCompatDelegate keeps the default night mode process-wide, so without this a dark setting
     * from setAppearance would carry into later tests.
     */
    @After
    fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun data(m: JSONObject) = m.also { assertTrue(m.toString(), m.optBoolean("success")) }.getJSONObject("data")
    private fun error(m: JSONObject) = m.also { assertFalse(m.toString(), m.optBoolean("success")) }.getJSONObject("error")

    private fun signIn(uid: Int) {
        // tid is 5 in this file, which is why stored readiness reports are looked up under "5:"
        // plus the uid.
        val token = JSONObject(backend.call("POST", "/auth/token", """{"tid":5,"uid":$uid}""").substringAfter(' ')).getString("token")
        data(web.call("HatipPlatform.setToken", """{"token":"$token"}"""))
    }

    /**
     * Counts the bridge messages addressed to the listener id that web.send returned for
     * addListener.
     */
    private fun events(listener: String) = web.messages().count { it.optString("callbackId") == listener }

    /** The data of the latest event that reached listener. */
    private fun lastEvent(listener: String) = web.messages().last { it.optString("callbackId") == listener }.getJSONObject("data")

    // ── HatipPermissions ──

    @Test
    fun statusRulesLostAndNotifications() {
        // Only coarse location is granted, so location reads as granted but not precise; SMS is
        // granted here so it can be taken back below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS)
        var s = data(web.call("HatipPermissions.status"))
        // The status reply must hold all eleven permission keys.
        assertEquals(11, listOf("location", "sms", "phone", "call_log", "contacts", "notifications",
            "overlay", "battery", "install", "usage", "caller_id").count { s.has(it) })
        assertEquals("granted", s.getJSONObject("location").getString("state"))
        assertFalse(s.getJSONObject("location").getBoolean("precise"))
        assertEquals("prompt", s.getJSONObject("phone").getString("state"))
        assertEquals("denied", s.getJSONObject("overlay").getString("state"))
        // Taken back in the settings: reported as lost.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS)
        s = data(web.call("HatipPermissions.status"))
        assertTrue(s.getJSONObject("sms").getBoolean("lost"))
        assertFalse(s.getJSONObject("phone").getBoolean("lost"))
        // Notifications switched off: prompt without the runtime permission, blocked with it.
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals("prompt", data(web.call("HatipPermissions.status")).getJSONObject("notifications").getString("state"))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals("blocked", data(web.call("HatipPermissions.status")).getJSONObject("notifications").getString("state"))
    }

    @Test
    fun requestRuntimeAskedFirstThenBlockedUntilForced() {
        // The first request shows the dialog, and the user refuses; the reply marks it asked and
        // first, and the state becomes blocked.
        var id = web.send("HatipPermissions.request", """{"key":"phone"}""")
        web.idle()
        web.answer(false)
        var r = data(web.await(id)!!)
        assertTrue(r.getBoolean("asked"))
        assertTrue(r.getBoolean("first"))
        assertEquals("blocked", r.getJSONObject("phone").getString("state"))
        // Blocked: no dialog without force.
        assertFalse(data(web.call("HatipPermissions.request", """{"key":"phone"}""")).getBoolean("asked"))
        id = web.send("HatipPermissions.request", """{"key":"phone","force":true}""")
        web.idle()
        web.answer(true)
        r = data(web.await(id)!!)
        assertFalse(r.getBoolean("first"))
        assertEquals("granted", r.getJSONObject("phone").getString("state"))
        // A key outside the known set is refused with a message rather than a code.
        assertEquals("Bilinmeyen izin", error(web.call("HatipPermissions.request", """{"key":"camera"}""")).getString("message"))
    }

    @Test
    fun requestCallerIdRolePickerQuickReturnBlocks() {
        // The call-screening role is made available but not held, so requests open the role
        // picker.
        val roles = shadowOf(web.activity.getSystemService(RoleManager::class.java))
        roles.addAvailableRole(RoleManager.ROLE_CALL_SCREENING)
        // The picker was shown (back after 2 s): still denied.
        var id = web.send("HatipPermissions.request", """{"key":"caller_id"}""")
        web.idle()
        // Two seconds pass before returning, which counts as a picker the user saw; the state
        // stays denied rather than blocked.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, web.back()!!.action)
        var r = data(web.await(id)!!)
        assertTrue(r.getBoolean("asked"))
        assertEquals("denied", r.getJSONObject("caller_id").getString("state"))
        // Back at once: the system showed nothing, the role counts as blocked and the picker is not opened again.
        id = web.send("HatipPermissions.request", """{"key":"caller_id"}""")
        web.idle()
        // Returning without moving the clock counts as a quick return, marked quick, and the role
        // becomes blocked.
        web.back()!!
        r = data(web.await(id)!!)
        assertTrue(r.getBoolean("quick"))
        assertEquals("blocked", r.getJSONObject("caller_id").getString("state"))
        // Once the role is blocked, a further request opens nothing; only actually holding the
        // role turns it granted.
        assertFalse(data(web.call("HatipPermissions.request", """{"key":"caller_id"}""")).getBoolean("asked"))
        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        assertEquals("granted", data(web.call("HatipPermissions.status")).getJSONObject("caller_id").getString("state"))
    }

    @Test
    fun requestOverlayAndOpenSettings() {
        val id = web.send("HatipPermissions.request", """{"key":"overlay"}""")
        web.idle()
        val screen = web.back()!!
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.action)
        // The overlay screen is aimed at this app through a package: data URI.
        assertEquals("package:" + app.packageName, screen.dataString)
        assertTrue(data(web.await(id)!!).getBoolean("asked"))

        val n = web.send("HatipPermissions.openSettings", """{"key":"notifications"}""")
        web.idle()
        // The notification settings screen receives the package as an extra instead of a data URI.
        assertEquals(app.packageName, web.back()!!.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertTrue(data(web.await(n)!!).getBoolean("asked"))

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // openSettings reports as an error.
        shadowOf(app).checkActivities(true)
        assertTrue(error(web.call("HatipPermissions.openSettings")).getString("message").startsWith("Ayar ekranı açılamadı"))
    }

    @Test
    fun setupMarkResumeAndState() {
        // With no signed-in user, setupState is closed and setupMark refuses to store anything.
        assertFalse(data(web.call("HatipPermissions.setupState")).getBoolean("open"))
        assertFalse(data(web.call("HatipPermissions.setupMark", """{"keys":["sms"]}""")).getBoolean("ok"))
        signIn(71)
        assertTrue(data(web.call("HatipPermissions.setupMark", """{"keys":["sms","overlay"]}""")).getBoolean("ok"))
        // Marks merge as a set: sms and overlay, then battery and sms, give three keys, which are
        // listed sorted below.
        assertTrue(data(web.call("HatipPermissions.setupMark", """{"keys":["battery","sms"]}""")).getBoolean("ok"))
        // One unknown key: nothing is merged.
        assertFalse(data(web.call("HatipPermissions.setupMark", """{"keys":["camera","usage"]}""")).getBoolean("ok"))
        // setupResume stores the step exactly as given, extra fields included, and setupState
        // returns it unchanged.
        assertTrue(data(web.call("HatipPermissions.setupResume", """{"key":"overlay","eksik":true}""")).getBoolean("ok"))
        var s = data(web.call("HatipPermissions.setupState"))
        assertTrue(s.getBoolean("open"))
        assertEquals("""["battery","overlay","sms"]""", s.getJSONArray("decided").toString())
        assertEquals("""{"key":"overlay","eksik":true}""", s.getJSONObject("resumeStep").toString())
        // A record older than 10 minutes gives no resume step.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(601))
        s = data(web.call("HatipPermissions.setupState"))
        assertTrue(s.isNull("resumeStep"))
        // setupResume with no arguments still succeeds.
        assertTrue(data(web.call("HatipPermissions.setupResume")).getBoolean("ok"))
    }

    // ── HatipView ──

    @Test
    fun nightModeAndEvent() {
        val listener = web.send("HatipView.addListener", """{"eventName":"nightMode"}""")
        assertFalse(data(web.call("HatipView.nightMode")).getBoolean("dark"))
        web.dark(true) // the user switches the phone's dark theme on
        assertTrue(web.idleUntil { events(listener) == 1 })
        assertTrue(lastEvent(listener).getBoolean("dark"))
        assertTrue(data(web.call("HatipView.nightMode")).getBoolean("dark"))
        // Bringing the launcher to the front sends the app to the background; a dark-theme change
        // made there is held back until the app returns.
        web.front("com.android.launcher") // switched off while the app is in the background: told on return
        web.dark(false)
        web.idle()
        assertEquals(1, events(listener))
        web.toFront()
        assertTrue(web.idleUntil { events(listener) == 2 })
        assertFalse(lastEvent(listener).getBoolean("dark"))
    }

    @Test
    fun setAppearanceSavesAndApplies() {
        // The preference is saved and also applied at once as MODE_NIGHT_YES.
        assertTrue(data(web.call("HatipView.setAppearance", """{"pref":"dark"}""")).getBoolean("saved"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // The default is reset first, so only a fresh start reading the saved preference can bring
        // back MODE_NIGHT_YES.
        Web() // the next start applies the saved appearance
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("invalid_pref", error(web.call("HatipView.setAppearance", """{"pref":"sepia"}""")).getString("code"))
    }

    @Test
    fun keyboardStateAndShowKeyboard() {
        val listener = web.send("HatipView.addListener", """{"eventName":"keyboard"}""")
        assertFalse(data(web.call("HatipView.keyboardState")).getBoolean("visible"))
        // showKeyboard only reports success; visibility is learned from the keyboard event and
        // from keyboardState.
        assertTrue(web.call("HatipView.showKeyboard").optBoolean("success"))
        assertTrue(web.idleUntil { events(listener) == 1 })
        assertTrue(lastEvent(listener).getBoolean("visible"))
        assertTrue(data(web.call("HatipView.keyboardState")).getBoolean("visible"))
        web.hideKeyboard() // the user closes it
        assertTrue(web.idleUntil { events(listener) == 2 })
        assertFalse(lastEvent(listener).getBoolean("visible"))
        assertFalse(data(web.call("HatipView.keyboardState")).getBoolean("visible"))
    }

    @Test
    fun viewFileOpensCachedPdfAndRejects() {
        // The file must lie under cacheDir/paylasim for viewFile to accept it.
        File(app.cacheDir, "paylasim/fatura").mkdirs()
        File(app.cacheDir, "paylasim/fatura/f1.pdf").writeText("%PDF-1.4")
        assertTrue(web.call("HatipView.viewFile", """{"path":"paylasim/fatura/f1.pdf","mime":"application/pdf"}""").optBoolean("success"))
        val view = shadowOf(web.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is shared through a content URI from the app's fileprovider authority with the
        // same relative path, plus a read grant.
        assertEquals("content://${app.packageName}.fileprovider/paylasim/fatura/f1.pdf", view.dataString)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        fun code(options: String) = error(web.call("HatipView.viewFile", options)).getString("code")
        // Rejected in order: an absolute path, a path stepping up with .., another top folder, a
        // type other than PDF, and a file that does not exist.
        assertEquals("invalid_path", code("""{"path":"/etc/f1.pdf","mime":"application/pdf"}"""))
        assertEquals("invalid_path", code("""{"path":"paylasim/../f1.pdf","mime":"application/pdf"}"""))
        assertEquals("invalid_path", code("""{"path":"indir/fatura/f1.pdf","mime":"application/pdf"}"""))
        assertEquals("invalid_mime", code("""{"path":"paylasim/fatura/f1.pdf","mime":"text/html"}"""))
        assertEquals("not_found", code("""{"path":"paylasim/fatura/f2.pdf","mime":"application/pdf"}"""))
        shadowOf(app).checkActivities(true)
        // With nothing able to open the PDF, the code is no_viewer.
        assertEquals("no_viewer", code("""{"path":"paylasim/fatura/f1.pdf","mime":"application/pdf"}"""))
    }

    // ── HatipReadiness ──

    @Test
    fun readinessStatusFollowsPermissions() {
        // Without SMS permissions the check is missing, the verdict blocked and the reason sms,
        // and phone is listed among the checks the sms role needs.
        var s = data(web.call("HatipReadiness.status"))
        assertEquals("missing", s.getJSONObject("checks").getString("sms"))
        assertEquals("blocked", s.getJSONObject("verdicts").getString("sms"))
        assertEquals("sms", s.getString("smsReason"))
        assertTrue(s.getJSONObject("roleChecks").getJSONArray("sms").toString().contains("\"phone\""))
        // Granting both SEND_SMS and READ_PHONE_STATE turns the sms check ok and clears the
        // blocked verdict.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)
        s = data(web.call("HatipReadiness.status"))
        assertEquals("ok", s.getJSONObject("checks").getString("sms"))
        assertFalse(s.getJSONObject("verdicts").getString("sms") == "blocked")
        assertFalse(s.optString("smsReason") == "sms")
    }

    @Test
    fun setVendorChecked() {
        // done:false stores false, a call with no options stores true, and the flag is kept in the
        // hatip_arka_plan preferences.
        assertFalse(data(web.call("HatipReadiness.setVendorChecked", """{"done":false}""")).getBoolean("vendorChecked"))
        assertTrue(data(web.call("HatipReadiness.setVendorChecked")).getBoolean("vendorChecked"))
        assertTrue(app.getSharedPreferences("hatip_arka_plan", Context.MODE_PRIVATE).getBoolean("vendor_checked", false))
    }

    @Test
    fun openSettingKindsAndReject() {
        // After the battery screen returns, the reply carries fresh verdicts.
        val id = web.send("HatipReadiness.openSetting", """{"kind":"battery"}""")
        web.idle()
        val screen = web.back()!!
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, screen.action)
        assertTrue(data(web.await(id)!!).has("verdicts"))
        // Each remaining kind must open its own settings action and reply successfully once the
        // test comes back.
        for ((kind, action) in listOf("data_saver" to Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                "location_on" to Settings.ACTION_LOCATION_SOURCE_SETTINGS, "app" to Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            val k = web.send("HatipReadiness.openSetting", """{"kind":"$kind"}""")
            web.idle()
            assertEquals(action, web.back()!!.action)
            data(web.await(k)!!)
        }
        shadowOf(app).checkActivities(true)
        // When no activity resolves, openSetting fails with the same message prefix as
        // openSettings.
        assertTrue(error(web.call("HatipReadiness.openSetting", """{"kind":"overlay"}""")).getString("message").startsWith("Ayar ekranı açılamadı"))
    }

    @Test
    fun statusSendsReportAndEmitsReported() {
        val listener = web.send("HatipReadiness.addListener", """{"eventName":"reported"}""")
        signIn(7301)
        data(web.call("HatipReadiness.status"))
        assertTrue(web.idleUntil { events(listener) >= 1 })
        // Backend keeps one readiness record per tenant:uid, with the latest report and a count of
        // reports received.
        val stored = stubs.Backend.READINESS["5:7301"]!!
        assertEquals("missing", stored.getJSONObject("report").getJSONObject("checks").getString("sms"))
        // A changed state is reported again.
        val count = stored.getInt("count")
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        data(web.call("HatipReadiness.status"))
        assertTrue(web.idleUntil { stubs.Backend.READINESS["5:7301"]!!.getInt("count") > count })
        assertEquals("ok", stubs.Backend.READINESS["5:7301"]!!.getJSONObject("report").getJSONObject("checks").getString("sms"))
        assertTrue(web.idleUntil { events(listener) >= 2 })
    }
}
