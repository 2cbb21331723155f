/*
 * Sends authenticated requests to the live-tracking server and turns each reply into a status, an
 * optional parsed JSON body and an optional error code. All network traffic goes through request.
 * The heartbeat, location and end-location senders build their own path and body, call request,
 * and keep only the status and code. The base URL comes from the context field when it is set and
 * from a fixed fallback otherwise.
 */
package app.api

import app.hatip.core.IsoDateTime
import app.upload.ResponseClassifier
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object LiveApi : ApiClient {
    /** The application context for the base-URL setting (app.core.Endpoints); HatipApp sets it. */
    @JvmField @Volatile var context: android.content.Context? = null

    /**
     * One request per call; the connection is opened, used and closed inside this method, so
     * callers never hold it.
     */
    @JvmStatic
    fun request(
        method: String,
        path: String,
        token: String,
        body: JSONObject?,
        deviceId: Long?,
    ): ApiResponse {
        return try {
            // The path is appended to the base URL as it stands, so it must start with a slash, as
            // every caller's path does.
            val conn = URL((context?.let { app.core.Endpoints.liveBase(it) } ?: app.core.Endpoints.LIVE_BASE) + path).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = 10_000
                conn.readTimeout = 10_000
                conn.setRequestProperty("Authorization", "Bearer $token")
                if (deviceId != null) {
                    conn.setRequestProperty("X-Device-Id", deviceId.toString())
                }
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                // Reading responseCode sends the request; statuses of 400 and above are read from
                // errorStream, which may be null, hence the nullable chain.
                val status = conn.responseCode
                val stream = if (status >= 400) conn.errorStream else conn.inputStream
                val text = stream?.bufferedReader()?.use { it.readText() }
                // A blank or unparseable reply gives a null body instead of an exception.
                val json = text?.takeIf { it.isNotBlank() }?.let {
                    runCatching { JSONObject(it) }.getOrNull()
                }
                // The error code is taken from the raw text, the first capture group of the
                // classifier pattern, so it is found even when the body is not JSON.
                val errorCode = text?.let {
                    ResponseClassifier.CODE_PATTERN.find(it)?.groupValues?.get(1)
                }
                ApiResponse(status, json, errorCode)
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            // Any failure maps to status -1 with no body or code, so checkLiveSupport returns null
            // for it.
            ApiResponse(-1, null, null)
        }
    }

    @JvmStatic
    fun locationToJson(fix: Fix): JSONObject =
        JSONObject()
            .put("lat", fix.lat)
            .put("lng", fix.lng)
            .put("accuracy", fix.accuracy ?: JSONObject.NULL)
            .put("heading", fix.heading ?: JSONObject.NULL)
            .put("speed", fix.speed ?: JSONObject.NULL)

    /**
     * sent_at is the moment of sending, whereas a location sample carries the fix's own
     * captured_at.
     */
    @JvmStatic
    fun sendHeartbeat(token: String, sessionId: String, heartbeatId: String, deviceId: Long?): app.notify.ApiResponse =
        request("POST", "/live/ping", token, JSONObject()
            .put("session_id", sessionId)
            .put("heartbeat_id", heartbeatId)
            .put("sent_at", IsoDateTime.formatIsoMillis(System.currentTimeMillis())), deviceId)
            .let { app.notify.ApiResponse(it.status, it.errorCode) }

    @JvmStatic
    fun sendLocation(
        token: String, sessionId: String, sampleId: String, seq: Long, fix: Fix, deviceId: Long?,
    ): app.notify.ApiResponse = request("POST", "/live/location", token, locationToJson(fix)
        .put("session_id", sessionId)
        .put("sample_id", sampleId)
        .put("seq", seq)
        .put("captured_at", IsoDateTime.formatIsoMillis(fix.capturedAtMs)), deviceId)
        .let { app.notify.ApiResponse(it.status, it.errorCode) }

    /** sessionId があるときだけ body を付ける。 */
    @JvmStatic
    fun endLocation(deviceId: Long?, token: String, sessionId: String?): app.notify.ApiResponse =
        request("DELETE", "/live/location", token,
            sessionId?.let { JSONObject().put("session_id", it) }, deviceId)
            .let { app.notify.ApiResponse(it.status, it.errorCode) }

    /** GET /meta の capabilities.live_session を読む。2xx 以外・ボディなし・通信失敗は null を返す。 */
    override fun checkLiveSupport(token: String): Boolean? {
        val r = request("GET", "/meta", token, null, null)
        if (r.status !in 200..299) return null
        val body = r.body ?: return null
        val capabilities = body.optJSONObject("capabilities")
        // For example, live_session 2 or a missing key, which defaults to 0, gives false; only 1
        // gives true.
        return capabilities != null && capabilities.optInt("live_session", 0) == 1
    }
}
