package com.telvatec.app

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.telephony.SmsManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.telephony.SubscriptionManager
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * The README's example: `mvn -q test -Dtest=Console -Dcalls=example.txt` plays the web app's part and Android's.
 * Each line of the file is one of:
 *   Plugin.method {json}           a call as the web app makes it; prints the reply (data, or error with code)
 *   !listen Plugin event           the web app's addListener; each event prints when it arrives
 *   !allow | !deny                 the user's answer to the permission dialog now showing
 *   !grant PERMISSION ...          the user grants permissions in the system settings
 *   !return                        the user comes back to the app, from the screen it opened (result canceled) or from elsewhere
 *   !press TEXT                    the user presses the button labelled TEXT (in the dialog showing, else on the screen)
 *   !broadcast ACTION {extras}     Android delivers a broadcast, e.g. android.intent.action.PHONE_STATE
 *   !tap ID N                      the user taps action N (0-based) of the notification with id ID
 *   !location LAT LNG ACCURACY     the device gets a location fix
 *   !sims ID ...                   the phone's SIM cards (subscription ids, slot by slot)
 *   !sent ID                       the SIM with subscription ID confirms the parts of the SMS it was last asked to send
 *   !server METHOD /path {json}    a call to the stand-in backend (stubs/stubs/Backend.java), with $token once set; prints its answer,
 *                                  whose JSON fields later lines can use as $name
 *   !wait SECONDS                  time passes
 * Lines starting with # are comments. Notifications, dialogs and toasts the app shows print too.
 */
@RunWith(RobolectricTestRunner::class)
class Console {
    private lateinit var web: Web
    private val names = HashMap<String, String>()

    @Test
    fun run() {
        val file = System.getProperty("calls") ?: return
        val backend = stubs.Backend.start()
        stubs.Services.reset()
        stubs.Device.reset()
        stubs.CallLog.install()
        web = Web()
        val vars = HashMap<String, String>()
        File(file).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { raw ->
            val line = vars.entries.fold(raw) { l, (k, v) -> l.replace("$$k", v) }
            println("> $line")
            val (head, rest) = "$line ".split(' ', limit = 2).let { it[0] to it[1].trim() }
            val app = web.activity.application
            when (head) {
                "!listen" -> { val (p, e) = rest.split(' '); names[web.send("$p.addListener", """{"eventName":"$e"}""")] = "$p event $e" }
                "!allow", "!deny" -> web.answer(head == "!allow")
                "!grant" -> rest.split(' ').let { perms ->
                    shadowOf(app).grantPermissions(*perms.toTypedArray())
                    if ("android.permission.REQUEST_INSTALL_PACKAGES" in perms) shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
                }
                "!return" -> { web.back(); web.controller.pause().resume() }
                "!press" -> (listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView) + web.activity.window.decorView)
                    .flatMap { buttons(it) }.first { it.text.toString() == rest }.performClick()
                "!broadcast" -> {
                    val (action, extras) = "$rest ".split(' ', limit = 2)
                    val intent = Intent(action)
                    JSONObject(extras.ifBlank { "{}" }).let { j -> j.keys().forEach { intent.putExtra(it, j.getString(it)) } }
                    app.sendBroadcast(intent)
                }
                "!tap" -> {
                    val (id, n) = rest.split(' ').map { it.toInt() }
                    val nm = app.getSystemService(NotificationManager::class.java)
                    shadowOf(nm).getNotification(id).actions[n].actionIntent.send()
                }
                "!location" -> rest.split(' ').map { it.toDouble() }.let { stubs.Device.fix(app, it[0], it[1], it[2].toFloat()) }
                "!sims" -> shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(
                    rest.split(' ').mapIndexed { slot, id ->
                        SubscriptionInfoBuilder.newBuilder().setId(id.toInt()).setSimSlotIndex(slot).setCarrierName("SIM${slot + 1}").buildSubscriptionInfo()
                    })
                "!sent" -> {
                    val sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(rest.toInt()))
                    sms.lastSentMultipartTextMessageParams?.sentIntents?.forEach { it.send(app, Activity.RESULT_OK, null) }
                    sms.clearLastSentMultipartTextMessageParams()
                }
                "!server" -> {
                    val (method, path, body) = "$rest  ".split(' ', limit = 3)
                    val answer = backend.call(method, path, body.trim().ifBlank { null }, vars["token"])
                    println("  server: $answer")
                    runCatching { JSONObject(answer.substringAfter(' ')) }.getOrNull()?.let { j -> j.keys().forEach { vars[it] = j.get(it).toString() } }
                }
                "!wait" -> ShadowSystemClock.advanceBy(Duration.ofMillis((rest.toDouble() * 1000).toLong()))
                else -> names[web.send(head, rest.ifBlank { "{}" })] = head
            }
            settle()
        }
    }

    private fun buttons(v: View): List<Button> =
        if (v is Button) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { buttons(g.getChildAt(it)) } } ?: emptyList()

    /** Lets the app work until it has been quiet for a moment; prints what reached the web app: replies, rejections, events. */
    private fun settle() {
        val nm = shadowOf(web.activity.application.getSystemService(NotificationManager::class.java))
        val before = nm.allNotifications.toSet()
        val dialog = ShadowDialog.getLatestDialog()
        val toasts = ShadowToast.shownToastCount()
        var quiet = 0
        while (quiet < 50) {
            stubs.Services.run(web.activity.application) // services the app started (Robolectric only records them)
            web.idle()
            val out = web.fresh()
            quiet = if (out.isEmpty()) quiet + 1 else 0
            out.forEach { m ->
                val who = names[m.optString("callbackId")] ?: m.optString("callbackId")
                if (m.optBoolean("success")) println("  $who: ${m.opt("data") ?: "{}"}")
                else println("  $who failed: ${m.optJSONObject("error")}")
            }
        }
        (nm.allNotifications - before).forEach { n ->
            val e = n.extras
            println("  notification: ${e.getCharSequence("android.title")} | ${e.getCharSequence("android.text")}" +
                (n.actions?.joinToString(prefix = " | actions: ") { it.title } ?: ""))
        }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== dialog && it.isShowing }?.let { d ->
            println("  dialog: ${shadowOf(d).title} | ${shadowOf(d).message} | buttons: " +
                buttons(d.window!!.decorView).filter { it.visibility == View.VISIBLE }.joinToString { it.text })
        }
        shadowOf(web.activity.application).shownToasts.drop(toasts).forEach { println("  toast: ${ReflectionHelpers.getField<String>(shadowOf(it), "text")}") }
    }
}
