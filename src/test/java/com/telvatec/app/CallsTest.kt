/*
 * Runs the calls feature end to end under Robolectric: each test reaches the plug-in through Web,
 * drives the phone with PHONE_STATE broadcasts and stubs.Phone, and checks the results in the stub
 * server's maps, shared preferences, WorkManager and the shadow NotificationManager. JUnit builds
 * a new instance for every test method, so every test gets its own Backend, Web and server token,
 * and the init block resets the call log and the phone state before the test body runs. The
 * helpers build on each other: signIn opens a session with the token, enabled adds a customer and
 * turns assistance on, and call rings, answers and ends a call, then waits for the calls thread.
 */
package com.telvatec.app

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.provider.CallLog
import android.provider.Settings
import android.telecom.Call
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.calls.AssistStorage
import app.calls.CallDirection
import app.calls.DeclineRecord
import app.calls.PromptManager
import app.upload.SessionProvider
import calling.CallRuntime
import com.telvatec.app.calls.HatipCallScreening
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder
import stubs.Backend

/** The HatipCalls plug-in, its dispatchers, the phone-state ask flow, the ask actions and the calls sync against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    private val backend = Backend.start()
    private val web = Web()
    private val app = web.activity.application
    /**
     * The reply is parsed as JSON only after its first space, so the part before that space is
     * skipped and the body's token field is kept for signIn, customer and backendAccount.
     */
    private val token = JSONObject(backend.call("POST", "/auth/token", "{}").substringAfter(' ')).getString("token")
    private val nm = app.getSystemService(NotificationManager::class.java)

    init {
        stubs.CallLog.install()
        phone("IDLE") // the call state is process-wide: no call under way from an earlier test
        // Waits until the calls thread has handled the IDLE broadcast, so it cannot reach a test
        // that has already started.
        settle()
    }

    private fun logCall(id: Long, number: String, type: Int) = stubs.CallLog.add(id, number, type)

    /**
     * Opens a session with the server token and returns its account, which keys AssistStorage,
     * PromptManager and the preference keys checked below.
     */
    private fun signIn(): String = SessionProvider.session(app).run { open(token, "e-calls", null); currentState().account }

    /**
     * A failed reply fails the test here, with the whole reply as the message; otherwise only the
     * data object is returned.
     */
    private fun ok(method: String, options: String = "{}"): JSONObject =
        web.call("HatipCalls.$method", options).also { assertTrue(it.toString(), it.getBoolean("success")) }.getJSONObject("data")

    /**
     * The inverse of ok: it asserts that the call failed and returns the error's message text.
     */
    private fun error(method: String, options: String = "{}"): String =
        web.call("HatipCalls.$method", options).also { assertFalse(it.getBoolean("success")) }.getJSONObject("error").getString("message")

    /** Sends a call and answers every permission dialog it opens (grant or refuse) until it replies. */
    private fun answering(method: String, grant: Boolean): JSONObject {
        val id = web.send("HatipCalls.$method")
        web.idleUntil {
            // Only a started activity whose action is REQUEST_PERMISSIONS gets an answer; any
            // other activity start is left alone.
            val dialog = shadowOf(web.activity).peekNextStartedActivityForResult()
            if (dialog?.intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") web.answer(grant)
            // The wait ends once a reply carrying this call's callback id has reached the web
            // side.
            web.messages().any { it.optString("callbackId") == id }
        }
        // The !! relies on idleUntil having stopped only after that reply was seen.
        return web.await(id)!!.getJSONObject("data")
    }

    /** Signed in, a customer in the server's directory, assistance on and synced once. */
    private fun enabled(): String {
        val account = signIn()
        // The customer is added before enable, so the first sync's directory already holds it.
        customer("0532 123 45 67", "Ayşe Yılmaz")
        // With every permission granted, enable opens no dialog, and ok can call it directly
        // without answering.
        shadowOf(app).grantPermissions(READ_CALL_LOG, READ_PHONE_STATE, POST_NOTIFICATIONS, READ_CONTACTS)
        assertTrue(ok("enable").getBoolean("enabled"))
        // Enable returns before the sync has run, so this waits until the directory has been saved
        // for the account.
        assertTrue(web.idleUntil { AssistStorage(app).loadDirectory(account) != null })
        return account
    }

    private fun customer(phone: String, name: String) {
        // Goes straight to the server over HTTP with the bearer token, which is not the plug-in's
        // path, so the directory changes without the app knowing.
        val c = java.net.URL(backend.base + "/customers").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer $token")
        c.outputStream.use { it.write("""{"phone":"$phone","name":"$name"}""".toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    private fun phone(state: String, number: String? = null) {
        // The broadcast is limited to the app's own package, and incoming_number is put in only
        // when a number is given.
        app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").setPackage(app.packageName)
            .putExtra("state", state).apply { if (number != null) putExtra("incoming_number", number) })
        web.idle()
    }

    /** Waits until the calls thread has handled every phone event so far. */
    private fun settle() { CallRuntime.executor.submit {}.get(); web.idle() }

    /** A call from number, answered and ended, as the phone makes it (stubs.Phone: PHONE_STATE, call-log row, ...). */
    private fun call(number: String) {
        stubs.Phone.ring(app, number); stubs.Phone.answer(app); web.idle(); settle() // the app hears the call while it is up
        // The end is handled after the app has seen the live call, so both the in-call and
        // after-call paths run.
        stubs.Phone.end(app); web.idle()
    }

    /**
     * The server's account for this token, which keys CALL_EVENTS.
     */
    private fun backendAccount() = Backend.TOKENS[token]

    /**
     * The unique periodic work that enable schedules and disable cancels; get() blocks on the
     * WorkManager future.
     */
    private fun periodic() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("arayan-esitle-periyodik").get()

    @Test
    fun enableNeedsSessionRecordsRefusalThenTurnsOnWithPeriodicSync() {
        // Before any session exists, enable fails with the session message and asks for no
        // permission.
        assertEquals("Oturum kapalı; yeniden giriş yapın", error("enable"))
        signIn()
        // This row, id 7, exists before assistance is turned on; the check at the end expects the
        // stored "wm" value to equal that id.
        logCall(7, "05001112233", CallLog.Calls.INCOMING_TYPE)
        // Refusing the dialog ends with denied set and on unset, and the call still replies.
        val refused = answering("enable", grant = false)
        assertTrue(refused.getBoolean("denied"))
        assertFalse(refused.getBoolean("on"))
        val on = answering("enable", grant = true) // calls, then notifications (API 33+)
        assertTrue(on.getBoolean("enabled"))
        assertFalse(on.getBoolean("denied"))
        assertTrue(on.getBoolean("notifications"))
        // Exactly one periodic work item exists, and it is still enqueued or running.
        assertFalse(periodic().single().state.isFinished)
        val account = SessionProvider.session(app).currentState().account
        assertEquals(7L, app.getSharedPreferences("hatip_arayan", 0).getLong(AssistStorage.prefKey(account, "wm"), -1))
    }

    @Test
    fun syncFetchesDirectoryWithEtagQueuesCustomerCallsAndUploads() {
        val account = enabled()
        val store = AssistStorage(app)
        // The first sync's directory fetch stored the server's etag "d1", quotes included.
        assertEquals("\"d1\"", store.loadDirectory(account)!!.etag)
        logCall(20, "+90 532 123 45 67", CallLog.Calls.INCOMING_TYPE) // customer: queued and uploaded
        logCall(21, "0555 999 88 77", CallLog.Calls.MISSED_TYPE)      // not a customer: left out
        ok("sync")
        assertTrue(web.idleUntil { Backend.CALL_EVENTS[backendAccount()]?.size == 1 })
        val event = Backend.CALL_EVENTS[backendAccount()]!!.values.single()
        assertEquals("answered", event.getString("outcome"))
        // The event id is built from the call-log row id 20.
        assertTrue(event.getString("device_event_id").startsWith("cl:20:"))
        // Status settles once nothing is pending and lastSync is no longer null.
        assertTrue(web.idleUntil { ok("status").let { it.getInt("pending") == 0 && it.get("lastSync") != JSONObject.NULL } })

        // refresh: the etag is sent back; unchanged -> 304 keeps it, a new customer -> new etag and entries
        ok("sync", """{"refresh":true}""")
        // A refresh that got 304 still stamps fetchedAt, which is how the wait knows the refresh
        // has finished.
        assertTrue(web.idleUntil { store.loadDirectory(account)!!.fetchedAt > 0 })
        assertEquals("\"d1\"", store.loadDirectory(account)!!.etag)
        customer("0212 555 00 11", "Bakkal")
        ok("sync", """{"refresh":true}""")
        assertTrue(web.idleUntil { store.loadDirectory(account)!!.etag == "\"d2\"" })
        // The new directory holds both customers: the one from enabled and the one added here.
        assertEquals(2, store.loadDirectory(account)!!.entries.size)
    }

    @Test
    fun dispatcherKindsRunTheirOwnBodies() {
        val account = enabled()
        // A stored card top position is enough for status to report the card as moved.
        app.getSharedPreferences("hatip_arayan", 0).edit().putFloat("kart_yeri_top", 0.3f).commit()
        assertTrue(ok("status").getBoolean("cardMoved"))
        val reset = ok("resetCardPosition") // kind 5: not disable
        assertFalse(reset.getBoolean("cardMoved"))
        assertTrue(reset.getBoolean("on"))
        assertEquals(JSONObject.NULL, ok("takeCallCustomer").get("phone")) // kind 4, no pending ask
        assertTrue(ok("dismissOverlay").getBoolean("overlayDismissed"))
        assertEquals(0, ok("clearSkipped").getInt("skipped")) // kind 0
        assertFalse(ok("disable").getBoolean("on")) // kind 3
        // Disable deletes the account's "rehber" file as well as turning assistance off.
        assertFalse(AssistStorage(app).fileFor(account, "rehber").exists())
        assertEquals(WorkInfo.State.CANCELLED, periodic().single().state)
    }

    @Test
    fun rotatedTaskRunsMatchLocalAndSaveCallDraft() {
        enabled()
        // The directory entry was saved as "0532 123 45 67", so this lookup by "+905321234567"
        // shows that numbers in different formats match.
        val match = ok("matchLocal", """{"phone":"+905321234567"}""")
        assertTrue(match.getBoolean("customer"))
        assertEquals("Ayşe Yılmaz", match.getString("name"))
        assertFalse(ok("matchLocal", """{"phone":"05559998877"}""").getBoolean("customer"))
        assertFalse(ok("saveCallDraft", """{"draft":"x"}""").getBoolean("saved")) // no pending ask
        // With no draft option the call fails with this message, while a draft with no pending ask
        // succeeds with saved false.
        assertEquals("Taslak yok", error("saveCallDraft"))
    }

    @Test
    fun unregisteredCallerIsAskedAndTwoNosSuppressTheQuestion() {
        val account = enabled()
        repeat(2) { n ->
            call("0555 111 22 33")
            assertTrue(web.idleUntil { shadowOf(nm).getNotification(4202) != null })
            shadowOf(nm).getNotification(4202)!!.actions[1].actionIntent.send() // "Hayır" -> AskActionReceiver
            assertTrue(web.idleUntil { PromptManager(app).loadPending(account) == null })
            // Each "no" adds one to the single decline record for the number: 1 after the first
            // pass, 2 after the second.
            assertEquals(n + 1, (PromptManager(app).loadHistory(account).declines.values.single() as DeclineRecord).declines)
        }
        call("0555 111 22 33") // suppressed: two declines within 90 days
        settle()
        assertNull(shadowOf(nm).getNotification(4202))
        // The suppressed call is counted as skipped, and clearSkipped sets the count back to 0.
        assertEquals(1, ok("status").getInt("skipped"))
        assertEquals(0, ok("clearSkipped").getInt("skipped"))
        call("0532 123 45 67") // a customer is never asked
        settle()
        assertNull(shadowOf(nm).getNotification(4202))
    }

    @Test
    fun askedCustomerIsSavedFromTheFormAndItsCallsQueued() {
        enabled()
        call("0555 111 22 33")
        assertTrue(web.idleUntil { shadowOf(nm).getNotification(4202) != null })
        // "Müşteri olarak ekle" opens the app with ASK=yes: the ask moves to the form
        shadowOf(nm).getNotification(4202)!!.actions[0].actionIntent.send()
        // Runs the activity start that the notification action caused, so the app handles the ASK
        // intent.
        web.host()
        // The number typed as "0555 111 22 33" comes back in the form "05551112233".
        assertTrue(web.idleUntil { ok("takeCallCustomer").opt("phone") == "05551112233" })
        assertTrue(ok("saveCallDraft", """{"draft":"kargo sordu"}""").getBoolean("saved"))
        val taken = ok("takeCallCustomer")
        assertEquals("incoming", taken.getString("direction"))
        assertEquals("kargo sordu", taken.getString("draft"))

        // Saving the customer through the form queues the earlier call, which then reaches the
        // server as an answered event.
        assertFalse(ok("finishCallCustomer", """{"saved":true,"phone":"0555 111 22 33","name":"Yeni","id":55}""").getBoolean("inCall"))
        assertTrue(web.idleUntil { Backend.CALL_EVENTS[backendAccount()]?.values?.any { it.getString("outcome") == "answered" } == true })
        assertEquals(JSONObject.NULL, ok("takeCallCustomer").get("phone")) // the ask is forgotten
    }

    @Test
    fun callStateEventFollowsThePhone() {
        enabled()
        val listener = web.send("HatipCalls.addListener", """{"eventName":"callState"}""")
        // The listener is registered before the phone rings, so the first callState event is not
        // missed.
        web.idle() // the listener is in place before the phone rings
        stubs.Phone.ring(app, "0532 123 45 67")
        stubs.Phone.answer(app)
        // Waits for an event on this listener's callback id whose data reports inCall true.
        assertTrue(web.idleUntil { web.messages().any { it.optString("callbackId") == listener && it.optJSONObject("data")?.optBoolean("inCall") == true } })
        assertTrue(ok("callState").getBoolean("inCall"))
        assertTrue(ok("returnToCall").getBoolean("shown")) // the phone's in-call screen comes back
        stubs.Phone.end(app)
        web.idle()
        assertFalse(ok("callState").getBoolean("inCall"))
        assertFalse(ok("returnToCall").getBoolean("shown"))
    }

    @Test
    fun openSettingsResolvesWithStatusWhenTheScreenReturns() {
        val id = web.send("HatipCalls.openOverlaySettings")
        web.idle()
        // Consumes the settings screen that was started, so receiveResult can hand a result back
        // for that same intent.
        val started = shadowOf(web.activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.action)
        shadowOf(web.activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        // The reply arrives only after the screen returns, which proves the call waited for the
        // activity result.
        assertTrue(web.await(id)!!.getJSONObject("data").getBoolean("supported"))
    }

    @Test
    fun screenedCallsPassCustomerGetsCardNotificationAndCallbackIsAsked() {
        val account = enabled()
        val screening = Robolectric.setupService(HatipCallScreening::class.java)
        // Builds call details with only a direction and a tel: handle, the two fields these checks
        // depend on.
        fun screen(direction: Int, number: String) = screening.onScreenCall(CallDetailsBuilder.newBuilder()
            .setCallDirection(direction).setHandle(Uri.fromParts("tel", number, null)).build())
        screen(Call.Details.DIRECTION_INCOMING, "05321234567")
        // A customer's incoming call is let through, not disallowed.
        assertFalse(shadowOf(screening).lastRespondToCallInput.get().callResponse.disallowCall)
        assertTrue(web.idleUntil { shadowOf(nm).getNotification(4201) != null }) // customer notification

        logCall(40, "0555 777 66 55", CallLog.Calls.MISSED_TYPE) // they called: calling back is asked about
        screen(Call.Details.DIRECTION_OUTGOING, "05557776655")
        logCall(41, "05557776655", CallLog.Calls.OUTGOING_TYPE)
        // OFFHOOK then IDLE ends the outgoing call, and that end is when the callback ask is
        // raised.
        phone("OFFHOOK"); phone("IDLE")
        assertTrue(web.idleUntil { shadowOf(nm).getNotification(4202) != null })
        // The pending ask records the outgoing direction of the callback, not the incoming
        // direction of the missed call.
        assertEquals(CallDirection.OUTGOING, PromptManager(app).loadPending(account)!!.direction)
    }
}
