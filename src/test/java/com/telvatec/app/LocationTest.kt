/*
 * Drives the location-sharing plugin through the web bridge under Robolectric and checks three
 * things: what the foreground service sends to Backend, what HatipLocation.status reports, and
 * which events land in the tracking log. Each test signs in with a token minted by Backend, grants
 * permissions, calls HatipLocation methods, and then pumps loopers with until() while Device feeds
 * positions. The helpers read the session back from Backend.LIVE_SESSIONS and the running service
 * back from Services, so the assertions see both sides of each call. The order of steps matters:
 * signIn must come before start, and effects posted to other loopers are visible only after
 * until() has pumped them.
 */
package com.telvatec.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Looper
import com.telvatec.app.location.LocationService
import com.telvatec.app.probe.LocationProbeService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import stubs.Backend
import stubs.Device
import stubs.Services
import java.io.File
import java.time.Duration

/** HatipLocation's jobs as the web app calls them: the foreground service, the live API (stub backend), the run store. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val backend = Backend.start()
    private val web = Web()
    private val app = web.activity.application

    /**
     * Unwraps a bridge reply. It fails with the whole reply as the message unless success is true,
     * then returns the data object; error() is the mirror for calls that are expected to fail.
     */
    private fun data(m: JSONObject) = m.also { assertTrue(m.toString(), m.optBoolean("success")) }.getJSONObject("data")
    private fun error(m: JSONObject) = m.also { assertFalse(m.toString(), m.optBoolean("success")) }.getJSONObject("error")
    /** Like web.idleUntil, also starting the services the app started; the service's "konum" looper may quit meanwhile. */
    private fun until(cond: () -> Boolean) {
        // Up to 500 rounds of at least 10 ms each, so a condition gets roughly five seconds plus
        // idling time before the test fails.
        repeat(500) {
            // Services the app asked to start since the last round are created and run here, so a
            // start request made by the plugin takes effect inside the wait.
            Services.run(app)
            if (cond()) return
            // Every looper is idled, not only the main one, because the service does its work on a
            // looper of its own.
            for (looper in ShadowLooper.getAllLoopers()) {
                // Idling a looper that has quit fails Robolectric's check (an IllegalStateException without message).
                try { shadowOf(looper).idle() } catch (e: IllegalStateException) { if (e.message != null || looper == Looper.getMainLooper()) throw e }
            }
            Thread.sleep(10)
        }
        fail("timed out")
    }
    private fun service() = Services.get(LocationService::class.java)
    /**
     * single() throws when there is no live session or more than one, so every helper built on it
     * also asserts that exactly one session exists.
     */
    private fun session() = Backend.LIVE_SESSIONS.values.single()
    private fun samples() = session().getJSONArray("samples").let { a -> List(a.length()) { a.getJSONObject(it) } }
    private fun status() = data(web.call("HatipLocation.status"))
    /**
     * Reads the run log from filesDir, one JSON object per line, and keeps only the event names in
     * the order they were written.
     */
    private fun log() = File(app.filesDir, "tracking.jsonl").readLines().map { JSONObject(it).getString("event") }

    private fun signIn(uid: Int = 42): String {
        // The text before the first space of the Backend answer is dropped to leave the JSON body;
        // tid is fixed at 7, so sign-ins differ only by uid.
        val token = JSONObject(backend.call("POST", "/auth/token", """{"tid":7,"uid":$uid}""").substringAfter(' ')).getString("token")
        // Granting both permissions before setToken means a later start does not stop at a
        // permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        return data(web.call("HatipPlatform.setToken", """{"token":"$token"}""")).getString("epoch")
    }

    /** Signs in, starts sharing and waits until the service listens for fixes; returns the session epoch. */
    private fun startSharing(): String {
        val epoch = signIn()
        assertTrue(data(web.call("HatipLocation.start", """{"priority":"balanced"}""")).getBoolean("on"))
        // A non-null locationListener shows the service has asked for updates, so positions sent
        // after this point are received.
        until { service()?.locationListener != null }
        return epoch
    }

    private fun fix(n: Int) {
        // Position n lies at latitude 41 + n/1000, so fix(1) sends 41.001 and fix(2) sends 41.002.
        Device.fix(app, 41.0 + n / 1000.0, 29.0, 8f)
        // The wait compares n with the total sample count across all sessions, so calls must run
        // 1, 2, … in order within a test.
        until { Backend.LIVE_SESSIONS.values.sumOf { it.getJSONArray("samples").length() } == n }
    }

    private fun advance(seconds: Long) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
        // Moves the clock, then runs five polling rounds so that alarms and delayed posts now due
        // can fire; until() returns on the sixth check.
        var n = 0
        until { ++n > 5 }
    }

    @Test
    fun startSendsEachFixAndStopClosesTheSession() {
        startSharing()
        // Other calls are filtered out; the session is opened only after the metadata and device
        // registration calls, in this order.
        assertEquals(listOf("GET /meta", "POST /device/register", "POST /live/session"), Backend.LOG.filter { it.contains("/meta") || it.contains("/live/") || it.contains("/device/register") })
        // The "balanced" priority string must reach the service as the numeric priority 102.
        assertEquals(102, service()!!.locationPriority)
        fix(1)
        fix(2)
        until { LocationService.tracker.snapshot().sent == 2 }
        // Sequence numbers start at 0 and grow by one per sample, and each sample carries its own
        // sample_id.
        assertEquals(listOf(0L, 1L), samples().map { it.getLong("seq") })
        assertEquals(2, samples().map { it.getString("sample_id") }.toSet().size)
        val on = status()
        assertEquals(listOf(true, "balanced", 2, 8), listOf(on.get("on"), on.get("priority"), on.get("sent"), on.get("lastAccuracyM")))
        assertTrue(on.getLong("lastSentAt") > 0)
        assertFalse(data(web.call("HatipLocation.stop")).getBoolean("on"))
        // Stopping must both end the service and close the session on Backend; the DELETE checked
        // next is sent as part of the same stop.
        until { service() == null && session().getBoolean("closed") }
        assertTrue(Backend.LOG.contains("DELETE /live/location"))
        assertEquals(false, status().get("on"))
        // One start and one session event, one sample event per position sent, and a final stop.
        assertEquals(listOf("start", "session", "sample", "sample", "stop"), log())
    }

    @Test
    fun refusesWithoutPlayServicesOrLocationPermission() {
        // Without Play services, start fails with a code and resolveAccuracy answers unavailable
        // instead of failing.
        Device.playServices = false
        assertEquals("no_play_services", error(web.call("HatipLocation.start")).getString("code"))
        assertEquals("unavailable", data(web.call("HatipLocation.resolveAccuracy")).getString("result"))
        Device.playServices = true
        // send() is used rather than call() because the reply waits on the permission dialog that
        // is answered below.
        val id = web.send("HatipLocation.start")
        until { shadowOf(web.activity).lastRequestedPermission != null }
        val req = shadowOf(web.activity).lastRequestedPermission
        // Every requested permission is denied, so start replies with an error and never starts
        // the service.
        web.activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PERMISSION_DENIED })
        assertEquals("Konum izni verilmedi; paylaşım başlatılmadı", error(web.await(id)!!).getString("message"))
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun resolveAccuracyAnswersFromTheSettingsDialog() {
        assertEquals("satisfied", data(web.call("HatipLocation.resolveAccuracy")).getString("result"))
        // Both answers of the settings dialog are tried, each after turning accuracy off again.
        for ((allow, result) in listOf(true to "accepted", false to "declined")) {
            Device.accuracy = false
            assertEquals(false, status().get("accuracyEnabled"))
            // The previous request is kept so that a new one can be detected by identity rather
            // than by content.
            val before = shadowOf(web.activity).lastIntentSenderRequest
            val id = web.send("HatipLocation.resolveAccuracy")
            until { shadowOf(web.activity).lastIntentSenderRequest !== before }
            web.answer(allow) // the user's answer on Play services' screen
            assertEquals(result, data(web.await(id)!!).getString("result"))
        }
    }

    @Test
    fun watchdogPingsWithoutFixesAndStopsAfter12Hours() {
        startSharing()
        // No fix: the 90 s recheck asks for the current location; none comes within 30 s, so a heartbeat goes.
        repeat(4) { advance(30) }
        until { session().getJSONArray("pings").length() == 1 }
        assertEquals(0, samples().size)
        // Twelve hours after the start the run ends on its own, the session is closed and status
        // reports max_duration.
        ShadowSystemClock.advanceBy(Duration.ofHours(12))
        until { service() == null && session().getBoolean("closed") }
        assertEquals("max_duration", status().getString("error"))
    }

    @Test
    fun stickyRestartResumesTheRunAboveTheStoredSeqs() {
        startSharing()
        fix(1)
        Device.processDied(app)
        Services.restartSticky(LocationService::class.java)
        // The restart counts as resumed only once the service listens again and a second session
        // request has gone out.
        until { service()?.locationListener != null && Backend.LOG.count { it == "POST /live/session" } == 2 }
        fix(2)
        // The first run reserved seqs 0..99 on the phone; the resumed one goes on above them in the same session.
        assertEquals(listOf(0L, 100L), samples().map { it.getLong("seq") })
    }

    @Test
    fun stopWithEpochEndsOnlyTheCurrentSession() {
        val epoch = startSharing()
        // STOP carries the session epoch; a stop naming another epoch (e-old) is ignored and
        // sharing stays enabled.
        val stop = Intent(app, LocationService::class.java).setAction("com.telvatec.app.location.STOP")
        app.startService(Intent(stop).putExtra("epoch", "e-old"))
        Services.run(app)
        assertTrue(service()!!.sessionTracker.enabled)
        app.startService(Intent(stop).putExtra("epoch", epoch))
        // The run left ACTIVE is closed on the server by the session layer's prefetch (LiveTrackingStrategy).
        until { service() == null && session().getBoolean("closed") }
        assertEquals("session_ended", status().getString("error"))
    }

    @Test
    fun serverRefusalsStopTheRun() {
        startSharing()
        fix(1)
        // The session is closed from the server side, and the next position the app sends is
        // refused, which ends the service.
        backend.call("POST", "/live/sessions/${session().getString("session_id")}/close", null)
        Device.fix(app, 41.5, 29.0, 8f)
        until { service() == null }
        assertEquals("Paylaşım kapatıldı", status().getString("error"))
        // With tracking disabled for the company, start still succeeds on the bridge, but the
        // service stops after its session request.
        backend.call("PUT", "/live/settings", """{"tracking_disabled":true}""")
        data(web.call("HatipLocation.start"))
        until { service() == null && Backend.LOG.count { it == "POST /live/session" } == 2 }
        assertEquals("Firmanız canlı takibi kapatmış", status().getString("error"))
    }

    @Test
    fun withoutLiveSupportOnlyCoordinatesAreSent() {
        // With live_session at 0, positions go to the plain location endpoint with exactly five
        // fields, and no live session is opened.
        backend.call("PUT", "/live/settings", """{"live_session":0}""")
        startSharing()
        Device.fix(app, 41.0, 29.0, 8f)
        until { Backend.PLAIN_LOCATIONS.size == 1 }
        assertEquals(setOf("lat", "lng", "accuracy", "heading", "speed"), Backend.PLAIN_LOCATIONS[0].getJSONObject("location").keySet())
        assertTrue(Backend.LIVE_SESSIONS.isEmpty())
    }

    @Test
    fun aNewSignInClosesTheRunOfTheOldSession() {
        startSharing()
        fix(1)
        // Signing in as another uid closes the old run's session; the position after that adds no
        // sample and stops the service.
        signIn(43)
        until { session().getBoolean("closed") }
        Device.fix(app, 41.5, 29.0, 8f)
        until { service() == null }
        assertEquals(1, samples().size)
        assertEquals("session_ended", status().getString("error"))
    }

    @Test
    fun probeServiceOnlyStops() {
        // The probe service is started and then sent its stop action; the log shows it rejected
        // the start and then stopped.
        app.startService(Intent(app, LocationProbeService::class.java))
        app.startService(Intent(app, LocationProbeService::class.java).setAction("com.telvatec.app.probe.LOCATION_STOP"))
        Services.run(app)
        assertEquals(null, Services.get(LocationProbeService::class.java))
        assertEquals(listOf("location_start_rejected", "location_stopped"), log())
    }
}
