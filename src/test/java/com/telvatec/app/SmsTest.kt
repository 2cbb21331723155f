/*
 * Robolectric tests that drive HatipSms plug-in methods through Web's bridge and check the replies
 * against Backend's static maps (JOBS, ATTEMPTS, SIMS, REVOKED). Each test builds its own backend
 * and MainActivity when the class is constructed. Helpers sign in, fake SIMs and permissions, and
 * complete a multipart SMS by firing its sent PendingIntents with chosen result codes. Some tests
 * skip the web layer and drive SmsJobRunner directly with hand-built SendAttempt values, to reach
 * server answers at the begin and report stages. The steps must run in order: sign in before
 * setSim, send before confirm, and await only after confirm has fired the intents.
 */
package com.telvatec.app

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import app.sms.sink.SmsSink
import app.sync.SyncHelper
import app.telvatec.notify.AppServices
import app.telvatec.notify.RunReport
import app.telvatec.notify.SendAttempt
import app.telvatec.notify.SendResult
import app.telvatec.notify.SendStatus
import app.telvatec.notify.SmsJobRunner
import app.upload.SendStage
import app.upload.SessionProvider
import app.util.TextFunctions
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import stubs.Backend

/** HatipSms's jobs as the web app calls them, and the job runner's rules, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class SmsTest {
    /**
     * JUnit creates a new instance for each test, so every test starts its own backend and
     * MainActivity here.
     */
    private val backend = Backend.start()
    private val web = Web()
    private val app = web.activity.application

    /**
     * AppServices fields are static and the shadow SmsManagers outlive a test, so the last run,
     * the sender result and any recorded multipart SMS on subscriptions 1 and 2 are cleared;
     * otherwise a test could read an earlier test's values.
     */
    init {
        web.front("com.android.launcher") // the user has left the app: no foreground ticker runs unless a test comes back
        AppServices.lastRun = null
        AppServices.lastSenderResult = null
        listOf(1, 2).forEach { shadowOf(SmsManager.getSmsManagerForSubscriptionId(it)).clearLastSentMultipartTextMessageParams() }
    }

    /**
     * data() asserts "success" is true, showing the whole reply if it is not, and returns its
     * "data" object; error() does the reverse and returns "error". getJSONObject throws when the
     * key is absent.
     */
    private fun data(m: JSONObject) = m.also { assertTrue(m.toString(), m.optBoolean("success")) }.getJSONObject("data")
    private fun error(m: JSONObject) = m.also { assertFalse(m.toString(), m.optBoolean("success")) }.getJSONObject("error")

    /**
     * backend.call returns the status and the body in one string, so the JSON body is the text
     * after the first space. The token is then handed to the app through HatipPlatform.setToken,
     * as the web app does after login.
     */
    private fun signIn(): String {
        val token = JSONObject(backend.call("POST", "/auth/token", """{"tid":7,"uid":42}""").substringAfter(' ')).getString("token")
        data(web.call("HatipPlatform.setToken", """{"token":"$token","epoch":"e-1"}"""))
        return token
    }

    private fun phone(vararg subs: Int) {
        // Subscriptions get slot indexes from their position. For example, phone(1, 2) gives sub 1
        // slot 0 "Op1" and sub 2 slot 1 "Op2". The app reports the slot one higher, which is why
        // phone(5) shows "slot":1.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(subs.mapIndexed { i, id ->
            SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(i).setCarrierName("Op$id").buildSubscriptionInfo()
        })
    }

    /** Signed in, SIM 1 registered: this phone is the sender. */
    private fun sender(): String = signIn().also {
        // SIM 1 is set only after phone() has made it an active subscription; setSim rejects a
        // subscription the phone does not have.
        phone(1, 2)
        data(web.call("HatipSms.setSim", """{"subscriptionId":1}"""))
    }

    /** Waits for the next multipart SMS on sub and confirms its parts with codes (RESULT_OK for missing ones). */
    private fun confirm(sub: Int, vararg codes: Int): List<String> {
        // Waits up to about 5 s. The failure message carries the backend log and the last run
        // report.
        val sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(sub))
        val ok = web.idleUntil { sms.lastSentMultipartTextMessageParams != null }
        assertTrue("${Backend.LOG} ${AppServices.lastRun}", ok)
        val p = sms.lastSentMultipartTextMessageParams
        // Cleared so that the next confirm waits for a new SMS rather than seeing this one again.
        sms.clearLastSentMultipartTextMessageParams()
        // Each part's sent intent is fired with the code at its index, or RESULT_OK past the end
        // of codes. For example, confirm(1, RESULT_OK, GENERIC_FAILURE) on a three-part SMS marks
        // part 2 failed and parts 1 and 3 sent.
        p.sentIntents.forEachIndexed { i, pi -> pi.send(app, codes.getOrElse(i) { Activity.RESULT_OK }, null) }
        return p.parts
    }

    /**
     * Builds the runner the way the app's own path does, but here the test calls process or
     * reportResult itself. The state passed in is the session's snapshot at build time.
     */
    private fun runner(): SmsJobRunner {
        val tracker = SessionProvider.session(app)
        val deps = SyncHelper(tracker, TextFunctions(0), AppServices.sessionStore(app), SmsSink(app))
        return SmsJobRunner(deps, tracker.currentState())
    }

    /**
     * Every attempt has stage INTENT and the same text and number; only the job, the lease and the
     * attempt id vary.
     */
    private fun attempt(jobId: Long, lease: String?, id: String) =
        SendAttempt(0L, jobId, lease, id, "Merhaba", "+905321234567", 0L, SendStage.INTENT, null)

    /** Leases job to token the way the claim does. */
    private fun lease(token: String, jobId: Long) {
        // Edits the backend's job record directly. The lease id "l-<jobId>" matches the one the
        // tests pass to attempt(), so begin sees a lease it owns.
        Backend.JOBS[jobId]!!.put("state", "leased").put("lease_id", "l-$jobId").put("leased_to", token)
    }

    @Test
    fun statusAndSmsPermission() {
        // Before any permission is granted, readiness is NO_PERMISSION and the phone is not the
        // sender.
        val before = data(web.call("HatipSms.status"))
        assertFalse(before.getBoolean("permission"))
        assertEquals("NO_PERMISSION", before.getString("readiness"))
        assertEquals("auto", before.getString("appVariant"))
        assertFalse(before.getBoolean("sender"))
        // phone() has already granted SEND_SMS, so requestSmsPermission finds it granted and
        // replies at once with READY and the single SIM.
        phone(5)
        val after = data(web.call("HatipSms.requestSmsPermission"))
        assertTrue(after.getBoolean("permission"))
        assertEquals("READY", after.getString("readiness"))
        assertEquals("""[{"subscriptionId":5,"slot":1,"carrier":"Op5"}]""", after.getJSONArray("sims").toString())
        assertEquals(0, after.getInt("pendingAttempts"))
    }

    @Test
    fun notificationsPromptOnlyOrSettings() {
        // First call: notifications are enabled by default, so the reply says true.
        assertTrue(data(web.call("HatipSms.requestNotifications")).getJSONObject("background").getBoolean("notifications"))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // With notifications disabled, promptOnly replies false and opens nothing.
        assertFalse(data(web.call("HatipSms.requestNotifications", """{"promptOnly":true}""")).getJSONObject("background").getBoolean("notifications"))
        // Without promptOnly, the call opens the app's notification settings and replies only
        // after the user returns. That is why the test sends, idles, checks the screen, comes back
        // and then awaits.
        val id = web.send("HatipSms.requestNotifications")
        web.idle()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(web.activity).peekNextStartedActivityForResult().intent.action)
        web.toFront() // the user comes back from the settings screen
        assertNotNull(data(web.await(id)!!).getJSONObject("background"))
    }

    @Test
    fun batteryExemption() {
        // Sent rather than called, because the reply waits for the exemption screen; that screen's
        // intent carries the package: URI.
        web.send("HatipSms.requestBatteryExemption")
        web.idle()
        val started = shadowOf(web.activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        assertEquals("package:${app.packageName}", started.dataString)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Once the app is exempt, the same call replies at once with batteryUnrestricted true.
        assertTrue(data(web.call("HatipSms.requestBatteryExemption")).getJSONObject("background").getBoolean("batteryUnrestricted"))
    }

    @Test
    fun vendorSettingsAndChecked() {
        // The brand chooses the vendor's autostart screen, which is asserted by its component
        // class.
        ShadowBuild.setBrand("Redmi")
        web.send("HatipSms.openVendorSettings")
        web.idle()
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
            shadowOf(web.activity).nextStartedActivityForResult.intent.component!!.className)
        // From here Robolectric resolves only activities that exist, so starting the vendor screen
        // fails and the call returns the error whose message is checked.
        shadowOf(app).checkActivities(true)
        assertTrue(error(web.call("HatipSms.openVendorSettings")).getString("message").startsWith("Ayar ekranı açılamadı"))
        // setVendorChecked stores done=false as given; with no options it stores true. The vendor
        // key comes from the brand set above.
        val off = data(web.call("HatipSms.setVendorChecked", """{"done":false}""")).getJSONObject("background")
        assertFalse(off.getBoolean("vendorChecked"))
        assertEquals("xiaomi", off.getString("vendor"))
        assertTrue(data(web.call("HatipSms.setVendorChecked")).getJSONObject("background").getBoolean("vendorChecked"))
    }

    @Test
    fun setSimRegistersWithServer() {
        val token = signIn()
        phone(1, 2)
        // Subscription 9 is not among the phone's SIMs, so it is refused.
        assertEquals("Seçilen SIM bu telefonda takılı değil", error(web.call("HatipSms.setSim", """{"subscriptionId":9}""")).getString("message"))
        val status = data(web.call("HatipSms.setSim", """{"subscriptionId":2}"""))
        assertEquals(2, status.getInt("subscriptionId"))
        assertTrue(status.getBoolean("sender"))
        assertTrue(status.getBoolean("serverSender"))
        assertEquals("READY", status.getString("readiness"))
        // The server's record for this token has the carrier of sub 2 and slot 2, which is slot
        // index 1 plus one.
        assertEquals("Op2", Backend.SIMS[token]!!.getString("carrier"))
        assertEquals(2, Backend.SIMS[token]!!.getInt("slot"))
    }

    @Test
    fun syncRefreshesAndRejectsUpdateRequired() {
        signIn()
        phone(1, 2)
        // No SIM has been set, so the server does not list this phone as sender and readiness is
        // SIM_NOT_SELECTED.
        val status = data(web.call("HatipSms.sync"))
        assertFalse(status.getBoolean("serverSender"))
        assertEquals("SIM_NOT_SELECTED", status.getString("readiness"))
        // With the backend flag set, sync fails with the code client_update_required.
        Backend.smsUpdateRequired = true
        assertEquals("client_update_required", error(web.call("HatipSms.sync")).getString("code"))
    }

    @Test
    fun runNowSendsPartsAndReports() {
        sender()
        // Six repeats are longer than one SMS, so the text is split into several parts that must
        // join back to it exactly.
        val long = "Sayın müşterimiz, siparişiniz yola çıktı. ".repeat(6)
        val job = Backend.addJob("+905321234567", long, null)
        val id = web.send("HatipSms.runNow")
        val parts = confirm(1)
        assertTrue(parts.size > 1)
        assertEquals(long, parts.joinToString(""))
        // The job ends done, and the attempt is reported sent with parts_sent equal to the number
        // of parts handed to SmsManager.
        val last = data(web.await(id)!!).getJSONObject("last")
        assertEquals(1, last.getInt("sent"))
        val attempt = Backend.ATTEMPTS[Backend.JOBS[job]!!.getString("attempt_id")]!!
        assertEquals("sent", attempt.getString("status"))
        assertEquals(parts.size, attempt.getInt("parts_sent"))
        assertEquals("done", Backend.JOBS[job]!!.getString("state"))
        // The second part fails: FAILED "partial".
        val next = Backend.addJob("+905321234567", long, null)
        val id2 = web.send("HatipSms.runNow")
        // Part 2 fails and the others succeed. The attempt is reported FAILED with error "partial"
        // and nothing is left pending.
        confirm(1, Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE)
        val status = data(web.await(id2)!!)
        assertEquals(1, status.getJSONObject("last").getInt("failed"))
        assertEquals(0, status.getInt("pendingAttempts"))
        assertEquals("partial", Backend.ATTEMPTS[Backend.JOBS[next]!!.getString("attempt_id")]!!.getString("error"))
    }

    @Test
    fun unreportedResultIsReportedByTheNextRun() {
        sender()
        val job = Backend.addJob("+905321234567", "Merhaba", null)
        val settings = app.getSharedPreferences("telvatec_ayarlar", 0)
        val id = web.send("HatipSms.runNow")
        val sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1))
        // Waits until the SMS is handed to SmsManager, so the claim and begin steps have already
        // used the working server.
        assertTrue(web.idleUntil { sms.lastSentMultipartTextMessageParams != null })
        // The server is unreachable when the result goes out: RETRY keeps the stored result.
        settings.edit().putString("live_base", "http://127.0.0.1:9/api/v1").commit()
        confirm(1)
        val first = data(web.await(id)!!)
        assertEquals(1, first.getJSONObject("last").getInt("unreported"))
        assertEquals(1, first.getInt("pendingAttempts"))
        // With the base restored, the next run first reports the stored result, which then shows
        // as sent with nothing pending.
        settings.edit().putString("live_base", backend.base).commit()
        val second = data(web.call("HatipSms.runNow"))
        assertEquals(1, second.getJSONObject("last").getInt("sent"))
        assertEquals(0, second.getInt("pendingAttempts"))
        assertEquals("sent", Backend.ATTEMPTS[Backend.JOBS[job]!!.getString("attempt_id")]!!.getString("status"))
    }

    @Test
    fun runNowNotSenderAndUpdateRequired() {
        signIn()
        phone(1)
        Backend.addJob("+905321234567", "Merhaba", null)
        // Signed in but with no SIM set, so the run sends nothing and the job stays queued on the
        // server.
        assertEquals(0, data(web.call("HatipSms.runNow")).getJSONObject("last").getInt("sent"))
        assertEquals("queued", Backend.JOBS.values.single().getString("state"))
        data(web.call("HatipSms.setSim", "{}"))
        Backend.smsUpdateRequired = true
        // With the update flag set, runNow fails and status shows the same message as its
        // readiness.
        assertEquals("Uygulamayı güncelleyin", error(web.call("HatipSms.runNow")).getString("message"))
        assertEquals("Uygulamayı güncelleyin", data(web.call("HatipSms.status")).getString("readiness"))
    }

    @Test
    fun tickerAndWakeWorker() {
        sender()
        // The test starts with the app in the background, so no periodic ticker is scheduled.
        assertNull(AppServices.periodicFuture)
        AppServices.lastRun = null
        web.toFront()
        // Coming to the front schedules the ticker, and leaving clears it again.
        assertNotNull(AppServices.periodicFuture)
        assertTrue(web.idleUntil { AppServices.lastRun != null }) // the first tick ran at once
        web.front("com.android.launcher")
        assertNull(AppServices.periodicFuture)
        // The sender's return to the app enqueued the expedited wake work: it runs once the phone is online.
        Backend.addJob("+905321234567", "Merhaba", null)
        val sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1))
        // Web.host() runs in each round, because WorkManager registers network callbacks as it
        // goes and each must be told the phone is online before the wake work can run.
        assertTrue(web.idleUntil { web.host(); sms.lastSentMultipartTextMessageParams != null }) // online for each callback WorkManager registers
        assertEquals(listOf("Merhaba"), confirm(1))
        assertTrue(web.idleUntil { AppServices.lastRun?.sent == 1 })
        // The status counts the single wake that ran the send.
        assertEquals(1, data(web.call("HatipSms.status")).getJSONObject("background").getInt("wakes"))
    }

    @Test
    fun beginDeviceRevokedStopsAndJobGoneDrops() {
        val token = sender()
        val store = AppServices.sessionStore(app)
        // job_gone at begin: dropped without sending, the run goes on.
        val gone = runner()
        // Job 999 does not exist on the backend. The entry is written first, so the drop can be
        // seen as the pending list emptying.
        store.writeEntry(attempt(999, "l-x", "a-gone"))
        gone.process(attempt(999, "l-x", "a-gone"))
        // job_gone counts as rejected, and the run needs no retry.
        assertEquals(1, (gone.state as RunReport).rejected)
        assertFalse(gone.needsRetry)
        assertTrue(store.listPendingEntries().isEmpty())
        // device_revoked at begin: rejected and the run stops (the code is read from the body).
        val job = Backend.addJob("+905321234567", "Merhaba", null)
        lease(token, job)
        // The job is leased to this token, so begin reaches the revoked check rather than a lease
        // error.
        Backend.REVOKED.add(token)
        val revoked = runner()
        revoked.process(attempt(job, "l-$job", "a-rev"))
        assertEquals(1, (revoked.state as RunReport).rejected)
        assertTrue(revoked.needsRetry)
        // Nothing was handed to SmsManager; init cleared the record, so null means no send at all.
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).lastSentMultipartTextMessageParams)
    }

    @Test
    fun resultConflictReconcilesAndRevokedParks() {
        val token = sender()
        val store = AppServices.sessionStore(app)
        val job = Backend.addJob("+905321234567", "Merhaba", null)
        // A real send produces an attempt id that the server has recorded as sent.
        val id = web.send("HatipSms.runNow")
        confirm(1)
        data(web.await(id)!!)
        val sent = SendAttempt(0L, job, null, Backend.JOBS[job]!!.getString("attempt_id"), "Merhaba", "+905321234567", 0L, SendStage.REPORT, null)
        // A different result for the same attempt: result_conflict -> the server's final view -> discarded.
        val r = runner()
        // Reports FAILED for an attempt the server holds as sent. The runner counts it reconciled
        // and the server's record stays "sent".
        r.reportResult(SendAttempt.copy(sent, SendStage.REPORT, SendResult(SendStatus.FAILED, 0, 1, "not_sent"), 127))
        assertEquals(1, (r.state as RunReport).reconciled)
        assertEquals("sent", Backend.ATTEMPTS[sent.attemptId]!!.getString("status"))
        // device_revoked on the result report parks the attempt.
        Backend.REVOKED.add(token)
        // With the token revoked, the report is dropped. The entry stays in the store but leaves
        // the pending list, and status counts it as parked.
        r.reportResult(SendAttempt.copy(sent, SendStage.REPORT, SendResult(SendStatus.SENT, 1, 1, null), 127))
        assertEquals(1, (r.state as RunReport).dropped)
        assertEquals(listOf(sent.attemptId), store.listEntries().map { it.attemptId })
        assertTrue(store.listPendingEntries().isEmpty())
        assertEquals(1, data(web.call("HatipSms.status")).getInt("parkedAttempts"))
    }
}
