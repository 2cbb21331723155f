/*
 * Tests UpdateChecker's choice of update level, MainActivity's prompt banner and dialog, the APK
 * download, check and install path through ApkInstaller, and the daily WorkManager check. Each
 * test publishes a release through PUT /app/version on its own backend and resets WorkManager
 * before anything runs. Web stands in for the user and the package installer: it delivers the
 * installer's status intents and the user's confirmation. UpdateChecker is a shared object, so
 * tearDown removes the prompt's retry listener and no test's activity stays registered with it.
 */
package com.telvatec.app

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.view.ViewGroup
import android.widget.Button
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.update.ApkInstaller
import app.update.UpdateChecker
import app.update.UpdateLevel
import app.upload.SessionProvider
import app.upload.SessionState
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Backend

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * A getter, so every use reads the current test's Application.
     */
    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    /**
     * Set only by start(); tests that never build a Web leave it null and tearDown skips them.
     */
    private var web: Web? = null

    @Before
    fun setUp() {
        backend = Backend.start()
        Web.resetWorkManager()
    }

    @After
    fun tearDown() {
        // UpdateChecker is an object, so a listener left registered would outlive this test.
        web?.let { UpdateChecker.removeListener(it.activity.updatePrompt.retryAction) }
    }

    /**
     * Publishes one release under the "auto" key, with version name "1.<code>", and asserts the
     * reply's first three characters are 200. extra is spliced inside the JSON object, so it must
     * begin with a comma.
     */
    private fun release(code: Int, min: Int, extra: String = "") =
        assertEquals(200, backend.call("PUT", "/app/version",
            """{"auto":{"version_code":$code,"min_version_code":$min,"version_name":"1.$code"$extra}}""").take(3).toInt())

    /** Starts MainActivity after the server holds a release and waits for its first check. */
    private fun start(code: Int, min: Int, extra: String = ""): Web {
        // The release is published before MainActivity starts, so the activity's own start-up sees
        // it. The forced check and idle then make sure the prompt is showing.
        release(code, min, extra)
        return Web().also { web = it; UpdateChecker.checkForUpdate(ctx, true); it.idle() }
    }

    /**
     * Only the group's direct Button children are returned; nested buttons are not.
     */
    private fun buttons(group: ViewGroup): List<Button> = (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<Button>()

    @Test
    fun checkDecidesNoneOptionalRequiredAndSignsOut() {
        release(22, 1)
        UpdateChecker.checkForUpdate(ctx, true)
        assertEquals(UpdateLevel.CURRENT, UpdateChecker.fetchCachedRelease(ctx)!!.version.updateLevel)
        assertFalse(UpdateChecker.isUpdateRequired(ctx))
        release(25, 20)
        UpdateChecker.checkForUpdate(ctx, true)
        assertEquals(UpdateLevel.OPTIONAL, UpdateChecker.fetchCachedRelease(ctx)!!.version.updateLevel)
        assertFalse(UpdateChecker.isUpdateRequired(ctx))
        // a minimum above the current code is rejected and the stored state kept
        release(20, 25)
        UpdateChecker.checkForUpdate(ctx, true)
        // The cached release still says 25, because the 20/25 release was rejected.
        assertEquals(25, UpdateChecker.fetchCachedRelease(ctx)!!.version.current)
        val sessions = SessionProvider.session(ctx)
        // An open session shows that a required update signs the user out, taking the session to
        // CLOSED.
        sessions.open(Backend.token(1, 2), "e1", null)
        assertEquals(SessionState.ACTIVE, sessions.currentState().state)
        release(25, 23)
        UpdateChecker.checkForUpdate(ctx, true)
        assertTrue(UpdateChecker.isUpdateRequired(ctx))
        assertEquals(SessionState.CLOSED, sessions.currentState().state)
    }

    @Test
    fun optionalBannerDahaSonraHidesItForThatVersion() {
        val prompt = start(25, 20).activity.updatePrompt
        val banner = prompt.bannerLayout!!
        assertNull(prompt.dialog)
        // "Daha sonra" removes the banner from its parent and records the version, so showing the
        // prompt again for 25 shows nothing.
        buttons(banner).single { it.text == "Daha sonra" }.performClick()
        assertNull(prompt.bannerLayout)
        assertNull(banner.parent)
        prompt.showUpdatePrompt()
        assertNull(prompt.bannerLayout)
        // a newer release shows the banner again
        release(26, 20)
        UpdateChecker.checkForUpdate(ctx, true)
        web!!.idle()
        // Release 26 is newer than the version that was put off, so the banner returns.
        assertNotNull(prompt.bannerLayout)
    }

    @Test
    fun requiredDialogBlocksAndRecheckClearsIt() {
        val prompt = start(25, 23).activity.updatePrompt
        val dialog = prompt.dialog!!
        assertTrue(dialog.isShowing)
        assertNull(prompt.bannerLayout)
        // A required update shows a blocking dialog instead of the banner.
        assertEquals("Güncelle", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        // "Yeniden denetle" runs the unforced check, which refetches once the stored one is a day old
        // (under the checker's lock: a check still running from the start, e.g. the daily worker's, stores first)
        synchronized(UpdateChecker) {
            release(22, 1)
            // A checked_at of 1 ms makes the stored check look more than a day old, so the
            // unforced recheck fetches again.
            ctx.getSharedPreferences("telvatec_app_update_v1", Context.MODE_PRIVATE).edit().putLong("checked_at", 1L).commit()
        }
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // The refetched release 22 is current, so the dialog is cleared.
        assertTrue(web!!.idleUntil { prompt.dialog == null })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateDownloadsVerifiesAndInstalls() {
        // The backend serves 10,000 bytes as the APK.
        assertEquals(200, backend.call("PUT", "/app/apk", "APK-BYTES-".repeat(1000)).take(3).toInt())
        val w = start(25, 23)
        val update = { w.activity.updatePrompt.dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        // install permission off: the settings screen opens and nothing is downloaded
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(false)
        update()
        assertTrue(w.idleUntil { !ApkInstaller.installing.get() })
        w.idle()
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(w.activity).nextStartedActivity.action)
        // With install permission off, the app opens the unknown-sources screen and never requests
        // the APK.
        assertFalse(Backend.LOG.contains("GET /app/apk"))

        // the installer asks the user to confirm (InstallStatusReceiver opens its screen); refused, then confirmed
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
        for (ok in listOf(false, true)) {
            update()
            assertTrue(w.idleUntil { !ApkInstaller.installing.get() })
            val opened = w.opened.size
            // The confirmation intent reaches opened only when host() runs, so host() is called in
            // each round of the wait.
            assertTrue(w.idleUntil { w.host(); w.opened.size > opened }) // InstallStatusReceiver opens the confirmation screen
            val confirm = w.opened.last()
            assertEquals(PackageInstaller.ACTION_CONFIRM_INSTALL, confirm.action)
            // NEW_TASK must be set, since the screen is started from a receiver rather than from
            // an activity.
            assertTrue(confirm.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            // Reports every session that was asked as installed (true) or aborted, then checks the
            // toast that follows.
            w.install(ok)
            w.idle()
            assertEquals(if (ok) "DemoApp güncellendi" else "Kurulum tamamlanmadı. Güncelle'ye dokunarak yeniden deneyebilirsiniz.",
                ShadowToast.getTextOfLatestToast())
        }
        // Both progress toasts must have been shown at some point during the runs.
        assertTrue(ShadowToast.showedToast("Güncelleme indiriliyor…") && ShadowToast.showedToast("Kurulum başlatılıyor…"))
    }

    @Test
    fun wrongSha256IsRefusedAndFileDeleted() {
        backend.call("PUT", "/app/apk", "APK-BYTES")
        // The release carries an apk_sha256 that the served bytes do not match.
        val w = start(25, 20, ""","apk_sha256":"${"0".repeat(64)}"""")
        shadowOf(ctx.packageManager).setCanRequestPackageInstalls(true)
        // The backend log shows that this leads to a download.
        w.activity.updatePrompt.checkForUpdates()
        assertTrue(w.idleUntil { !ApkInstaller.installing.get() })
        w.idle()
        assertTrue(Backend.LOG.contains("GET /app/apk"))
        assertEquals("APK SHA-256 doğrulanamadı; kurulum iptal edildi", ShadowToast.getTextOfLatestToast())
        // A refused download leaves neither the file nor an installer session behind.
        assertFalse(File(ctx.filesDir, "update.apk").exists())
        assertTrue(ctx.packageManager.packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun workerIsEnqueuedAndRunsTheCheck() {
        val w = start(22, 1)
        // Queried again on every call, so each read sees the work's current state.
        val work = { WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(MainActivity.UPDATE_WORK).get().single() }
        // its first run is done when the next is due a day later (ended after the clock moved, it would be due two days later)
        assertTrue(w.idleUntil { work().state == WorkInfo.State.ENQUEUED && work().nextScheduleTimeMillis > System.currentTimeMillis() + 3600_000L })
        release(25, 20)
        // pass() moves the clock a day, running each looper timer that comes due; the work then
        // fetches release 25.
        w.pass(24 * 3600_000L) { w.idle() } // a day later the app's daily work runs the forced check
        assertTrue(w.idleUntil { UpdateChecker.fetchCachedRelease(ctx)!!.version.updateLevel == UpdateLevel.OPTIONAL })
    }
}
