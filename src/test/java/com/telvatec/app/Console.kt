/*
 * Replays a script of user, web-app and system actions against the app under Robolectric and
 * prints everything the app shows or answers. run resets the shared stubs, builds a Web and the
 * phone's own apps, then handles each script line in turn: it substitutes $name values, echoes the
 * line, dispatches on the first word and calls settle. settle runs Android's side until nothing
 * new arrives, then prints replies, events, notifications, dialogs, windows, opened screens and
 * toasts that changed since the line began. State shared across lines: names labels callback ids
 * for printing, vars holds fields from server answers, and shown holds the window texts printed
 * last so only changes are printed.
 */
package com.telvatec.app

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Application
import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The README's example: `mvn -q test -Dtest=Console -Dcalls=example.txt -Drobolectric.logging=stdout` plays the web app's part and Android's.
 * Each line of the file is one of:
 *   Plugin.method {json}           a call as the web app makes it; prints the reply (data, or error with code)
 *   !listen Plugin event           the web app's addListener; each event prints when it arrives
 *   !allow | !deny                 the user's answer to the permission dialog now showing, or on the location accuracy screen
 *                                  that Play services opened (HatipLocation.resolveAccuracy)
 *   !grant PERMISSION ...          the user grants permissions in the system settings (also drawing over other apps, usage
 *                                  access, installing apps, and the role android.app.role.CALL_SCREENING)
 *   !return                        the user comes back to the app, from the screen it opened (result canceled) or from elsewhere
 *   !front PACKAGE                 another app comes to the front (e.g. the phone's call screen)
 *   !back                          the user presses the system back button in the app
 *   !hidekeyboard                  the user closes the soft keyboard
 *   !dark on|off                   the user switches the phone's dark theme on or off
 *   !setting NAME on|off           the user switches a setting in the system screens or quick settings: battery_exemption,
 *                                  unused_restrictions, data_saver, location, location_accuracy (Google's)
 *   !app PACKAGE                   an app that opens wa.me chat links is installed on the phone (e.g. com.whatsapp)
 *   !press TEXT                    the user presses the button labelled TEXT (in the dialog showing, else in a window of the app)
 *   !broadcast ACTION {extras}     Android delivers a broadcast
 *   !ring NUMBER | !dial NUMBER    a call from NUMBER rings | the user calls NUMBER (stubs/stubs/Phone.java)
 *   !answer | !reject | !hangup    the user answers or declines the ringing call | the call ends
 *   !tap ID [N]                    the user taps notification ID, or its action N (0-based)
 *   !install yes|no                the user's answer on the package installer's confirmation screen
 *   !file PATH TEXT                the web app has saved a file with TEXT under the app's cache directory
 *   !location LAT LNG ACCURACY     the device gets a location fix
 *   !sims ID ...                   the phone's SIM cards (subscription ids, slot by slot)
 *   !sent ID                       the SIM with subscription ID confirms the parts of the SMS it was last asked to send
 *   !server METHOD /path {json}    a call to the stand-in backend (stubs/stubs/Backend.java), with $token once set; prints its answer,
 *                                  whose JSON fields later lines can use as $name
 *   !wait SECONDS                  time passes: the phone's clock moves through each timer that comes due (Web.pass)
 * Lines starting with # are comments. Notifications, permission dialogs, dialogs, windows, toasts and the screens the
 * app opens in other apps print too. After each line Android's part runs (Web.host): services, the app's own intents,
 * network, installer. The phone's own apps (phoneApps) open the screens the app asks for; an app not on the phone opens none.
 */
@RunWith(RobolectricTestRunner::class)
class Console {
    /**
     * Set at the start of run; windowTexts and settle fail if they are called before that.
     */
    private lateinit var web: Web
    /**
     * Maps a callback id to the label printed with its replies: "Plugin event name" for listeners
     * and the method name for plain calls; settle falls back to the raw id.
     */
    private val names = HashMap<String, String>()

    @Test
    fun run() {
        // Without -Dcalls the run stops at once with this message.
        val file = System.getProperty("calls") ?: error("give the file: -Dcalls=FILE")
        // The stubs keep process-wide state, so they are reset before each run starts.
        val backend = stubs.Backend.start()
        stubs.Services.reset()
        stubs.Device.reset()
        stubs.CallLog.install()
        web = Web()
        // Must come before any script line, since from here on an intent that no installed app
        // handles throws.
        phoneApps(web.activity.application)
        // The starting windows are recorded, so the first settle prints only what changed.
        shown = windowTexts()
        val vars = HashMap<String, String>()
        // Lines are trimmed first, so indented comments and blank lines are skipped too.
        File(file).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { raw ->
            val line = vars.entries.fold(raw) { l, (k, v) -> l.replace("$$k", v) }
            println("> $line")
            // The added space makes the split always give two parts: "!back" becomes "!back " and
            // yields head "!back" and rest "".
            val (head, rest) = "$line ".split(' ', limit = 2).let { it[0] to it[1].trim() }
            val app = web.activity.application
            when (head) {
                "!listen" -> { val (p, e) = rest.split(' '); names[web.send("$p.addListener", """{"eventName":"$e"}""")] = "$p event $e" }
                "!allow", "!deny" -> web.answer(head == "!allow")
                "!grant" -> rest.split(' ').forEach { p ->
                    when (p) {
                        "android.permission.REQUEST_INSTALL_PACKAGES" -> shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
                        "android.permission.SYSTEM_ALERT_WINDOW" -> ShadowSettings.setCanDrawOverlays(true)
                        "android.permission.PACKAGE_USAGE_STATS" -> shadowOf(app.getSystemService(AppOpsManager::class.java))
                            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
                        // A role is not a permission, so the check below skips grantPermissions
                        // for names under android.app.role.
                        RoleManager.ROLE_CALL_SCREENING -> shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(p)
                    }
                    // The permissions handled above are also granted as runtime permissions, so
                    // both the special check and checkSelfPermission see them.
                    if (!p.startsWith("android.app.role.")) shadowOf(app).grantPermissions(p)
                }
                "!return" -> web.toFront()
                "!front" -> web.front(rest)
                "!back" -> web.activity.onBackPressedDispatcher.onBackPressed()
                "!hidekeyboard" -> web.hideKeyboard()
                "!dark" -> web.dark(rest == "on")
                "!setting" -> rest.split(' ').let { (name, state) ->
                    val on = state == "on"
                    // An unknown setting name stops the run, not passing silently.
                    when (name) {
                        "battery_exemption" -> shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, on)
                        "unused_restrictions" -> shadowOf(app.packageManager).setAutoRevokeWhitelisted(!on)
                        "data_saver" -> shadowOf(app.getSystemService(ConnectivityManager::class.java)).setRestrictBackgroundStatus(
                            if (on) ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED else ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED)
                        "location" -> shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(on)
                        "location_accuracy" -> stubs.Device.accuracy = on
                        else -> error("no setting $name")
                    }
                }
                "!app" -> phoneApp(app, rest, IntentFilter(Intent.ACTION_VIEW).apply {
                    // The filter matches browsable https links to wa.me, the kind of link an
                    // installed chat app would open.
                    addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("https"); addDataAuthority("wa.me", null)
                })
                "!press" -> (listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView) + web.windows())
                    .flatMap { web.buttons(it) }.first { it.text.toString() == rest }.performClick()
                "!ring" -> stubs.Phone.ring(app, rest)
                "!dial" -> stubs.Phone.dial(app, rest)
                "!answer" -> stubs.Phone.answer(app)
                "!reject" -> stubs.Phone.reject(app)
                "!hangup" -> stubs.Phone.end(app)
                "!install" -> web.install(rest == "yes")
                "!file" -> rest.split(' ', limit = 2).let { (path, text) -> File(app.cacheDir, path).apply { parentFile!!.mkdirs() }.writeText(text) }
                "!broadcast" -> {
                    // The added space gives the split a second part even when no extras follow.
                    val (action, extras) = "$rest ".split(' ', limit = 2)
                    val intent = Intent(action)
                    // Every extra is put in as a string, whatever its JSON type; blank extras
                    // count as {}.
                    JSONObject(extras.ifBlank { "{}" }).let { j -> j.keys().forEach { intent.putExtra(it, j.getString(it)) } }
                    app.sendBroadcast(intent)
                }
                "!tap" -> {
                    // The notification id is the text before the first space; if no such
                    // notification is showing, the run stops.
                    val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(rest.substringBefore(' ').toInt())
                        ?: error("no notification ${rest.substringBefore(' ')} is showing")
                    (rest.split(' ').getOrNull(1)?.let { n.actions[it.toInt()].actionIntent } ?: n.contentIntent).send()
                }
                "!location" -> rest.split(' ').map { it.toDouble() }.let { stubs.Device.fix(app, it[0], it[1], it[2].toFloat()) }
                "!sims" -> shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(
                    rest.split(' ').mapIndexed { slot, id ->
                        SubscriptionInfoBuilder.newBuilder().setId(id.toInt()).setSimSlotIndex(slot).setCarrierName("SIM${slot + 1}").buildSubscriptionInfo()
                    })
                "!sent" -> {
                    val sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(rest.toInt()))
                    // Every part's sent intent reports RESULT_OK, as a confirmed send would.
                    sms.lastSentMultipartTextMessageParams?.sentIntents?.forEach { it.send(app, Activity.RESULT_OK, null) }
                    // Clearing the last params keeps a second !sent for the same SIM from
                    // confirming the same parts again.
                    sms.clearLastSentMultipartTextMessageParams()
                }
                "!server" -> {
                    // Two added spaces give three parts even with no body: "GET /x" becomes "GET
                    // /x  " and splits into "GET", "/x" and " ", whose trimmed blank becomes a
                    // null body.
                    val (method, path, body) = "$rest  ".split(' ', limit = 3)
                    // The token is passed once an earlier answer has set vars["token"]; until then
                    // the call carries none.
                    val answer = backend.call(method, path, body.trim().ifBlank { null }, vars["token"])
                    println("  server: $answer")
                    // Answers that are not JSON set nothing; each top-level field of a JSON answer
                    // becomes a $name value as its string form.
                    runCatching { JSONObject(answer.substringAfter(' ')) }.getOrNull()?.let { j -> j.keys().forEach { vars[it] = j.get(it).toString() } }
                }
                "!wait" -> web.pass((rest.toDouble() * 1000).toLong()) { settle(3) }
                else -> names[web.send(head, rest.ifBlank { "{}" })] = head
            }
            // Prints what this line caused before the next line runs.
            settle()
        }
    }

    /**
     * The phone's own apps, which open the screens the app asks for: Settings, the permission controller, the package
     * installer and a PDF viewer. Android then refuses to open what no app on the phone opens (ActivityNotFoundException).
     */
    private fun phoneApps(app: Application) {
        // From here on, starting an activity that no installed app resolves throws
        // ActivityNotFoundException, as on a device.
        shadowOf(app).checkActivities(true)
        val settings = listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_APP_NOTIFICATION_SETTINGS,
            Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // The second filter carries the package scheme, so settings intents with a package: URI
        // resolve too.
        phoneApp(app, "com.android.settings", IntentFilter().apply { settings.forEach(::addAction) },
            IntentFilter().apply { settings.forEach(::addAction); addDataScheme("package") })
        // The permission controller handles both the runtime permission dialog and the role
        // request.
        phoneApp(app, app.packageManager.permissionControllerPackageName,
            IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS), IntentFilter(RoleManager.ACTION_REQUEST_ROLE))
        phoneApp(app, "com.android.packageinstaller", IntentFilter(PackageInstaller.ACTION_CONFIRM_INSTALL))
        // Only PDFs have a viewer, so other VIEW intents with a file type find no app and throw.
        phoneApp(app, "com.google.android.apps.pdfviewer", IntentFilter(Intent.ACTION_VIEW, "application/pdf"))
    }

    /** Installs app pkg on the phone, with one screen that opens the intents of filters. */
    private fun phoneApp(app: Application, pkg: String, vararg filters: IntentFilter) {
        // Each package gets one activity named pkg.Main, created only if it is not already there.
        val screen = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(screen)
        // The DEFAULT category is added to every filter, because implicit startActivity and
        // MATCH_DEFAULT_ONLY resolve only activities that declare it.
        filters.forEach { shadowOf(app.packageManager).addIntentFilterForActivity(screen, it.apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
    }

    /**
     * Each window's visible texts joined with " | "; settle compares these strings to decide what
     * to print.
     */
    private fun windowTexts() = web.windows().associateWith { w -> web.texts(w).joinToString(" | ") }

    /** The app's windows (overlays, its screen) with the texts each shows, as printed last. */
    private var shown = mapOf<android.view.View, String>()

    /**
     * Lets the app work until it has been quiet for a moment (quietRounds idle rounds); prints what reached the web app
     * (replies, rejections, events), and the notifications, dialogs, windows and toasts the app shows.
     */
    private fun settle(quietRounds: Int = 50) {
        // Snapshots of notifications, the dialog, the permission request, opened screens and toast
        // count, taken before running, so only what this settle brings is printed.
        val nm = shadowOf(web.activity.application.getSystemService(NotificationManager::class.java))
        val before = nm.allNotifications.toSet()
        val dialog = ShadowDialog.getLatestDialog()
        val asked = shadowOf(web.activity).lastRequestedPermission
        val opened = web.opened.size
        val toasts = ShadowToast.shownToastCount()
        var quiet = 0
        // Stops only after quietRounds rounds in a row bring no new message; any output resets the
        // count to 0.
        while (quiet < quietRounds) {
            web.host()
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
                web.buttons(d.window!!.decorView).joinToString { it.text })
        }
        // Compared by identity, so a new request is printed even if it asks for the same
        // permissions.
        shadowOf(web.activity).lastRequestedPermission?.takeIf { it !== asked }?.let { println("  permission dialog: ${it.requestedPermissions.joinToString()}") }
        // Permission requests were already printed as dialogs above, so they are left out here.
        web.opened.drop(opened).filter { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }.forEach {
            // Names the installed package whose activity the intent resolves to, or null if none
            // does.
            val by = web.activity.packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName
            println("  app opened: $by | ${listOfNotNull(it.action, it.dataString, it.type).joinToString(" ")}")
        }
        val now = windowTexts()
        (shown.keys - now.keys).forEach { println("  window gone: ${shown[it]}") }
        // New windows and windows whose texts changed are printed; unchanged ones stay quiet.
        now.filter { (w, t) -> shown[w] != t }.forEach { (w, t) ->
            val where = if (w === web.activity.window.decorView) "screen" else "window"
            println(if (t.isEmpty()) "  $where: (nothing over the web app)" else "  $where: $t")
        }
        // Becomes the baseline for the next settle.
        shown = now
        // Toasts past the earlier count are printed, with the text read reflectively from the
        // shadow's text field.
        shadowOf(web.activity.application).shownToasts.drop(toasts).forEach { println("  toast: ${ReflectionHelpers.getField<String>(shadowOf(it), "text")}") }
    }
}
