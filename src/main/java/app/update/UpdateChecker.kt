/*
 * Checks a remote endpoint for app release data at most once per cache period. It stores the raw
 * response, the minimum version and the check time in private preferences, and reports whether an
 * update is required. checkAsync queues checkForUpdate on one background thread. checkForUpdate
 * downloads a size-capped body, parses it with parseRelease and saves it, then consults
 * isUpdateRequired and notifies every listener. The volatile updateRequired flag and those
 * preferences are the state that isUpdateRequired reads.
 */
package app.update

import android.content.Context
import app.upload.SessionProvider
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.regex.Pattern
import org.json.JSONObject
import kotlinx.coroutines.asCoroutineDispatcher

object UpdateChecker {
    private const val MAX_RELEASE_BYTES = 16384
    /**
     * One worker thread runs queued checks one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val taskRunner = executor.asCoroutineDispatcher()
    /**
     * Copy-on-write, so adding or removing a listener during notification does not disturb the
     * loop in checkForUpdate.
     */
    private val listeners = CopyOnWriteArrayList<() -> Any?>()
    @Volatile
    private var updateRequired = false

    @JvmStatic
    fun fetchCachedRelease(context: Context): AppRelease? {
        // Any failure, including malformed stored JSON, yields null instead of throwing.
        return runCatching {
            context.applicationContext
                .getSharedPreferences("telvatec_app_update_v1", Context.MODE_PRIVATE)
                .getString("release", null)?.let { parseRelease(JSONObject(it)) }
        }.getOrNull()
    }

    @JvmStatic
    fun clearCachedRelease(context: Context) {
        runCatching {
            SessionProvider.session(context).clearAuthentication(null)
        }
        SessionProvider.prefetch(context)
    }

    @JvmStatic
    fun isUpdateRequired(context: Context): Boolean {
        // The in-memory flag short-circuits; otherwise stored data decides, and any exception
        // while reading counts as required.
        return updateRequired || runCatching {
            val minimum = context.applicationContext
                .getSharedPreferences("telvatec_app_update_v1", Context.MODE_PRIVATE)
                .getInt("minimum", 1)
            // a stored minimum above 22 always forces the update
            22 < minimum ||
                fetchCachedRelease(context)?.version?.updateLevel == UpdateLevel.REQUIRED
        }.getOrDefault(true)
    }

    @JvmStatic
    fun parseRelease(json: JSONObject): AppRelease? {
        val auto = json.optJSONObject("auto") ?: return null
        // A missing or null version_code means there is no usable release.
        if (auto.isNull("version_code")) {
            return null
        }
        // The URL is dropped when empty or the literal text null; the hash is kept only if it is
        // exactly 64 hex characters.
        val url = auto.optString("apk_url")
        // getInt throws if min_version_code is absent; inside checkForUpdate that lands in the
        // catch, so nothing is stored.
        return AppRelease(
            ReleaseVersion(
                auto.getInt("version_code"),
                auto.getInt("min_version_code")
            ),
            auto.optString("version_name"),
            url.takeIf { it.isNotEmpty() && it != "null" },
            auto.optString("apk_sha256").takeIf { Pattern.compile("[a-fA-F0-9]{64}").matcher(it).matches() }
        )
    }

    /** Registers a function run after every check, e.g. the prompt's refresh. */
    @JvmStatic
    fun addListener(listener: () -> Any?) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: () -> Any?) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun checkAsync(context: Context) {
        executor.execute { checkForUpdate(context, force = false) }
    }

    @JvmStatic
    @JvmOverloads
    fun checkForUpdate(context: Context, force: Boolean = false, cacheAgeMillis: Long = 86400000L) {
        // Locking the object serializes direct callers with runs queued on the executor.
        synchronized(this) {
            val now = System.currentTimeMillis()
            val cacheModified = runCatching {
                context.applicationContext
                    .getSharedPreferences("telvatec_app_update_v1", Context.MODE_PRIVATE)
                    .getLong("checked_at", 0L)
            }.getOrDefault(0L)
            // Runs when forced, when the stored time lies in the future, or once cacheAgeMillis
            // has passed; e.g. checked at 1,000 with the default 86,400,000, a call at 50,000,000
            // skips and one at 86,401,000 runs.
            if (force || now < cacheModified || now - cacheModified >= cacheAgeMillis) {
                try {
                    val connection = URL(
                        app.core.Endpoints.updateBase(context).trimEnd('/') + "/app/version"
                    ).openConnection() as HttpURLConnection
                    val body = try {
                        connection.run {
                            connectTimeout = 10000
                            readTimeout = 15000
                            // Redirects are not followed, so a 3xx response fails the 200 check
                            // below.
                            instanceFollowRedirects = false
                            setRequestProperty("Cache-Control", "no-cache")
                            check(responseCode == 200) { "Sürüm bilgisi alınamadı" }
                            inputStream.use { input ->
                                val output = ByteArrayOutputStream()
                                val buffer = ByteArray(4096)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) {
                                        break
                                    }
                                    // Rejects the body as soon as it would pass 16384 bytes; e.g.
                                    // 16,000 held plus a 4,096-byte read throws.
                                    check(output.size() + read <= MAX_RELEASE_BYTES) { "Sürüm yanıtı çok büyük" }
                                    output.write(buffer, 0, read)
                                }
                                output.toString(Charsets.UTF_8.name())
                            }
                        }
                    } finally {
                        // Disconnects even when reading throws.
                        connection.disconnect()
                    }
                    val release = parseRelease(JSONObject(body))
                    updateRequired = release?.version?.updateLevel == UpdateLevel.REQUIRED
                    // commit writes synchronously and returns false on failure, which check turns
                    // into an exception; updateRequired keeps the value just set.
                    check(
                        context.applicationContext
                            .getSharedPreferences("telvatec_app_update_v1", Context.MODE_PRIVATE)
                            .edit()
                            .putString("release", body)
                            .putInt("minimum", release?.version?.minimum ?: 1)
                            .putLong("checked_at", now)
                            .commit()
                    ) { "Güncelleme bilgisi saklanamadı" }
                } catch (ignored: Exception) {
                    // a failed check keeps the previously stored state
                } finally {
                    // Runs after every attempted check, successful or not, but not when the cache
                    // period skipped the check.
                    if (isUpdateRequired(context)) {
                        clearCachedRelease(context)
                    }
                    for (listener in listeners) {
                        // A throwing listener is ignored so later listeners still run.
                        runCatching { listener.invoke() }
                    }
                }
            }
        }
    }
}
