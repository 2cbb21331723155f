/*
 * Robolectric tests that drive the caller card through simulated phone-state broadcasts and the
 * Web test host. Each test instance ends any running call, opens a session to get the account,
 * turns the directory on for that account, saves one known customer and grants the call
 * permissions. Each test then rings a number and checks the resulting notifications 4201 and 4202,
 * overlay windows, placement and pending ask stage.
 */
package com.telvatec.app

import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_PHONE_STATE
import android.app.AppOpsManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.view.WindowManager
import app.calls.AdLayout
import app.calls.AskStage
import app.calls.AssistStorage
import app.calls.CallCardManager
import app.calls.CallerInfo
import app.calls.DirectoryPermissions
import app.calls.DirectorySnapshot
import app.calls.PromptManager
import app.upload.SessionProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** The customer card (notification 4201 and overlay), the ask notification 4202 and dismissAll. */
@RunWith(RobolectricTestRunner::class)
class CallCardTest {
    /**
     * Each test gets a new Web host; its activity supplies the application used everywhere below.
     */
    private val web = Web()
    private val app: Application = web.activity.application
    private val nm = app.getSystemService(NotificationManager::class.java)!!
    /**
     * Taken from the opened session, so the preference key and the saved directory use the same
     * account the code sees as signed in.
     */
    private val account: String

    init {
        stubs.Phone.end(app) // the call state is process-wide: no call under way from an earlier test
        stubs.CallLog.install()
        val tracker = SessionProvider.session(app)
        // Opening a session with test tokens is what gives currentState an account.
        tracker.open("token-kart", "epoch-kart", null)
        account = tracker.currentState().account
        // commit writes synchronously, so the directory is switched on before the first ring.
        app.getSharedPreferences("hatip_arayan", 0).edit().putBoolean(AssistStorage.prefKey(account, "on"), true).commit()
        // One customer, stored under the bare ten-digit number; the tests ring the same number as
        // "+90 532 123 45 67", "05321234567" and "5321234567" and expect it to match each time.
        AssistStorage(app).saveDirectory(account, DirectorySnapshot(mapOf("5321234567" to CallerInfo("Ayşe Yılmaz", 1, "1042", "Teslim edildi")),
            System.currentTimeMillis(), null, DirectoryPermissions(true, true)))
        shadowOf(app).grantPermissions(READ_CALL_LOG, READ_PHONE_STATE, READ_CONTACTS) // asking needs these
    }

    private fun ring(number: String) {
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").setPackage(app.packageName)
            .putExtra("state", "RINGING").putExtra("incoming_number", number))
        // Twelve steps of 150 ms give 1.8 s of simulated time, with idling after each step so that
        // posted and delayed work runs.
        repeat(12) { ShadowSystemClock.advanceBy(Duration.ofMillis(150)); web.idle() }
    }

    /** Overlay windows (the activity's own window is left out). */
    private fun cards(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        .filter { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    private fun notification(id: Int): Notification? = shadowOf(nm).getNotification(id)

    @Test
    fun ringingCustomerGetsNotificationWithoutOverlayPermission() {
        // Without overlay permission, the customer is shown by a notification only.
        ShadowSettings.setCanDrawOverlays(false)
        ring("+90 532 123 45 67")
        val n = notification(4201)!!
        assertEquals("arayan_musteri", n.channelId)
        assertEquals("Arıyor: Ayşe Yılmaz", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Son sipariş #1042 · Teslim edildi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the notification opens the calls screen.
        assertEquals("calls", shadowOf(n.contentIntent).savedIntent.getStringExtra("com.telvatec.app.OPEN"))
        assertTrue(cards().isEmpty())

        // Cancelling first means the next assertNull shows that the second ring posted nothing.
        nm.cancel(4201)
        // This number is not in the saved directory.
        ring("+90 555 000 00 00") // not a customer
        assertNull(notification(4201))
    }

    @Test
    fun overlayCardIsShownDraggedAndDismissed() {
        ShadowSettings.setCanDrawOverlays(true)
        ring("05321234567")
        // With overlay permission, the notification goes to a different channel.
        assertEquals("arayan_musteri_kartli", notification(4201)!!.channelId)
        val card = cards().single()
        assertEquals("Bir müşteri arıyor: Ayşe Yılmaz", card.contentDescription)
        val params = card.layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)

        // Dragged 300 px down: the new y is kept as a fraction of the screen height.
        val y0 = params.y
        // All three events share down time t; the pointer moves from y 100 to y 400.
        val t = SystemClock.uptimeMillis()
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, 400f, 0))
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, 400f, 0))
        assertTrue(params.y > y0)
        val saved = app.getSharedPreferences("hatip_arayan", 0).getFloat("kart_yeri_top", Float.NaN)
        // The stored value is y divided by screen height; for example, y 600 on a 2000 px screen
        // saves 0.3.
        assertEquals(params.y.toFloat() / app.resources.displayMetrics.heightPixels, saved, 0.001f)

        // dismissAll removes both the overlay and notification 4201; idling lets the posted
        // removal run.
        CallCardManager.dismissAll(app)
        web.idle()
        assertTrue(cards().isEmpty())
        assertNull(notification(4201))
    }

    @Test
    fun bannerGoesFullScreenWhenTheDialerIsInFront() {
        ShadowSettings.setCanDrawOverlays(true)
        // Usage access is granted so that the placement can follow which app is in front.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        ring("05321234567")
        assertEquals(AdLayout.BANNER, CallCardManager.currentPlacement) // unlocked, nothing in front yet
        // Brings the dialer to the front before the same number rings again.
        web.front(Web.DIALER)
        ring("05321234567") // the call screen came up: the banner of the same call goes full screen
        assertEquals(AdLayout.FULL_SCREEN, CallCardManager.currentPlacement)
        // Hides the card so it does not stay on screen after the test.
        CallCardManager.hideCard()
    }

    @Test
    fun closeButtonHidesTheCard() {
        ShadowSettings.setCanDrawOverlays(true)
        ring("5321234567")
        val card = cards().single() as android.view.ViewGroup
        // The card's second child is the close button.
        card.getChildAt(1).performClick()
        web.idle()
        assertTrue(cards().isEmpty())
        assertNull(notification(4201))
    }

    /** An unregistered number calls and the user answers: the app asks during the call, in the in-call bar. */
    private fun answerUnknownCaller() {
        ShadowSettings.setCanDrawOverlays(true)
        // An unregistered number rings and the call is answered.
        stubs.Phone.ring(app, "05551112233")
        stubs.Phone.answer(app)
        // idleUntil reports whether the condition came true while idling; the assertion fails if
        // it never does.
        assertTrue(web.idleUntil { cards().isNotEmpty() })
    }

    @Test
    fun inCallBarAsksAndOpensTheForm() {
        answerUnknownCaller()
        val bar = cards().single() as ViewGroup
        // The bar's first child holds the question text.
        assertEquals("Müşteri olarak eklensin mi?", (bar.getChildAt(0) as TextView).text.toString())

        bar.getChildAt(1).performClick() // "Ekle": the app opens the call-customer form, the ask moves to FORM
        web.idle()
        // "Ekle" starts an activity whose OPEN extra names the form.
        assertEquals("call_customer", shadowOf(app).nextStartedActivity.getStringExtra("com.telvatec.app.OPEN"))
        assertTrue(web.idleUntil { PromptManager(app).loadPending(account)?.stage == AskStage.FORM })
        assertTrue(cards().isEmpty())

        // the web app's form saves the customer during the call
        val saved = web.call("HatipCalls.finishCallCustomer", """{"saved":true,"phone":"0555 111 22 33","name":"Can Demir","id":77}""")
        assertTrue(saved.getJSONObject("data").getBoolean("inCall"))
        assertTrue(web.idleUntil { cards().isNotEmpty() })
        val bar2 = cards().single() as ViewGroup
        assertEquals("Kaydedildi: Can Demir", (bar2.getChildAt(0) as TextView).text.toString())
        bar2.getChildAt(1).performClick() // "Aç" opens the customer
        web.idle()
        // The id 77 from the saved JSON reaches the CUSTOMER extra as a long.
        assertEquals(77L, shadowOf(app).nextStartedActivity.getLongExtra("com.telvatec.app.CUSTOMER", 0L))
        // Ending the call here means the next test does not start mid-call.
        stubs.Phone.end(app)
    }

    @Test
    fun inCallBarNoShowsANoticeAndDropsTheAsk() {
        answerUnknownCaller()
        (cards().single() as ViewGroup).getChildAt(2).performClick() // "Hayır"
        web.idle()
        // The bar is replaced by a single TextView notice.
        assertEquals("Bu arama için sormayacak", (cards().single() as TextView).text.toString())
        // Saying no clears the pending ask for this account.
        assertTrue(web.idleUntil { PromptManager(app).loadPending(account) == null })
        // After three simulated seconds, the notice window is gone.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        web.idle()
        assertTrue(cards().isEmpty())
        stubs.Phone.end(app)
    }

    @Test
    fun askNotificationOffersAddAndNo() {
        answerUnknownCaller()
        stubs.Phone.end(app) // after the call the app asks again, in a notification
        // The notification is posted asynchronously, so the test idles until it shows up.
        assertTrue(web.idleUntil { notification(4202) != null })
        val n = notification(4202)!!
        assertEquals("kayitsiz_arayan", n.channelId)
        assertEquals(listOf("Müşteri olarak ekle", "Hayır"), n.actions.map { it.title.toString() })
        // The first action carries an ASK extra of yes; the second uses the ASK_NO action instead.
        assertEquals("yes", shadowOf(n.actions[0].actionIntent).savedIntent.getStringExtra("com.telvatec.app.ASK"))
        assertEquals("com.telvatec.app.ASK_NO", shadowOf(n.actions[1].actionIntent).savedIntent.action)
        assertNotNull(PromptManager(app).loadPending(account)) // remembered for the form ("Hayır" itself: CallsTest)

        // dismissAll also cancels the ask notification 4202.
        CallCardManager.dismissAll(app)
        assertNull(notification(4202))
    }
}
