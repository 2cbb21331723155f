/*
 * Checks how the platform plugin keeps the sign-in session: setToken opens a session with a token
 * and epoch, resumes it when only a matching expectedEpoch is given, and refuses a mismatch with
 * the code conflict. Other tests cover what load returns, back-button events gated by
 * setBackHandling, and the chat-app target list and chat opening. Tokens come from Backend's auth
 * endpoint, and data() and code() assert success or failure as they unwrap replies.
 */
package com.telvatec.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HatipPlatform's jobs as the web app calls them, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class PlatformSessionTest {
    private val backend = stubs.Backend.start()
    private val web = Web()

    /**
     * The text before the first space of the answer is dropped to leave the JSON body, whose token
     * field is returned.
     */
    private fun token(uid: Int) =
        JSONObject(backend.call("POST", "/auth/token", """{"tid":7,"uid":$uid}""").substringAfter(' ')).getString("token")

    /**
     * A successful reply without data gives an empty object, which lets the bare setToken below
     * compare equal to "{}".
     */
    private fun data(m: JSONObject) = m.also { assertTrue(m.toString(), m.optBoolean("success")) }.let { it.optJSONObject("data") ?: JSONObject() }
    private fun code(m: JSONObject) = m.also { assertFalse(m.toString(), m.optBoolean("success")) }.getJSONObject("error").optString("code")

    @Test
    fun setTokenOpensResumesAndRejectsConflict() {
        val first = token(42)
        // An explicit epoch is kept as given, and expectedEpoch alone then resumes that session.
        assertEquals("e-1", data(web.call("HatipPlatform.setToken", """{"token":"$first","epoch":"e-1"}""")).getString("epoch"))
        assertEquals("e-1", data(web.call("HatipPlatform.setToken", """{"expectedEpoch":"e-1"}""")).getString("epoch"))
        // A wrong expectedEpoch is refused even when it comes with a new token and epoch.
        assertEquals("conflict", code(web.call("HatipPlatform.setToken", """{"expectedEpoch":"e-0"}""")))
        assertEquals("conflict", code(web.call("HatipPlatform.setToken", """{"token":"${token(43)}","epoch":"e-3","expectedEpoch":"e-0"}""")))
        // A new sign-in without epoch gets "e-" + 32 hex and replaces e-1.
        val second = token(43)
        // A new token with the right expectedEpoch replaces the session; with no epoch given, a
        // fresh one is made, and e-1 conflicts from then on.
        val epoch = data(web.call("HatipPlatform.setToken", """{"token":"$second","expectedEpoch":"e-1"}""")).getString("epoch")
        assertTrue(epoch, Regex("e-[0-9a-f]{32}").matches(epoch))
        assertEquals("conflict", code(web.call("HatipPlatform.setToken", """{"expectedEpoch":"e-1"}""")))
        val loaded = data(web.call("HatipPlatform.load"))
        assertEquals(second, loaded.getString("token"))
        assertEquals(epoch, loaded.getString("epoch"))
    }

    @Test
    fun resumeWithoutSessionReportsClosed() {
        // setToken with nothing, and no session open, succeeds with empty data; load still reports
        // the API base but no token.
        assertEquals("{}", data(web.call("HatipPlatform.setToken")).toString())
        val loaded = data(web.call("HatipPlatform.load"))
        assertEquals(backend.base, loaded.getString("apiBase"))
        assertFalse(loaded.has("token"))
    }

    @Test
    fun backButtonEventOnlyWhenAsked() {
        val listener = web.send("HatipPlatform.addListener", """{"eventName":"backButton"}""")
        // With back handling on, a back press reaches the listener; once it is off, the count of
        // listener messages stays the same.
        data(web.call("HatipPlatform.setBackHandling", """{"enabled":true}"""))
        web.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(web.idleUntil { web.messages().any { it.optString("callbackId") == listener } })
        data(web.call("HatipPlatform.setBackHandling", """{"enabled":false}"""))
        val before = web.messages().count { it.optString("callbackId") == listener }
        web.activity.onBackPressedDispatcher.onBackPressed()
        web.idle()
        assertEquals(before, web.messages().count { it.optString("callbackId") == listener })
        data(web.call("HatipPlatform.moveToBackground"))
    }

    @Test
    fun whatsappTargetsAndRejects() {
        // With no chat app installed the target list is empty; after installing com.whatsapp it
        // holds one package with its label.
        assertEquals(0, data(web.call("HatipPlatform.whatsappTargets")).getJSONArray("targets").length())
        shadowOf(web.activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp"; enabled = true }
        })
        val targets = data(web.call("HatipPlatform.whatsappTargets")).getJSONArray("targets")
        assertEquals("""[{"package":"com.whatsapp","label":"WhatsApp"}]""", targets.toString())

        // Refused in order: a package outside the allowed ones, a phone number with spaces, and a
        // number that is too short.
        assertEquals("invalid_package", code(web.call("HatipPlatform.openWhatsAppChat", """{"package":"org.telegram","phone":"905321234567"}""")))
        assertEquals("invalid_phone", code(web.call("HatipPlatform.openWhatsAppChat", """{"package":"com.whatsapp","phone":"+90 532 123 45 67"}""")))
        assertEquals("invalid_phone", code(web.call("HatipPlatform.openWhatsAppChat", """{"package":"com.whatsapp","phone":"123"}""")))
        shadowOf(web.activity.application).checkActivities(true)
        // com.whatsapp.w4b passes the package check, but with checkActivities on nothing resolves
        // it, so the code is not_installed.
        assertEquals("not_installed", code(web.call("HatipPlatform.openWhatsAppChat", """{"package":"com.whatsapp.w4b","phone":"+905321234567"}""")))
        shadowOf(web.activity.application).checkActivities(false)
        // The leading plus is dropped from the number, and the text is percent-encoded, with a
        // space as %20 and a plus as %2B; the intent is limited to the chosen package.
        assertTrue(data(web.call("HatipPlatform.openWhatsAppChat", """{"package":"com.whatsapp","phone":"+905321234567","text":"a b+c"}""")).getBoolean("opened"))
        val opened: Intent = shadowOf(web.activity).nextStartedActivity
        assertEquals("https://wa.me/905321234567?text=a%20b%2Bc", opened.dataString)
        assertEquals("com.whatsapp", opened.`package`)
    }
}
