/*
 * Wraps LiveApi.request for the message-attempt endpoints. request copies each reply into an
 * HttpResult, and the two calls build a path from the attempt id and turn that result into their
 * own return types.
 */
package app.devicesetup

import app.api.LiveApi
import app.net.HttpResult
import app.notify.ApiResponse
import app.telvatec.notify.FoundView
import app.telvatec.notify.LookupResult
import app.telvatec.notify.NotFound
import app.telvatec.notify.SendResult
import app.upload.ServerView
import org.json.JSONObject

/** The SMS gateway's server calls, made through the app's one HTTP helper (LiveApi.request). */
object AppHostHelper {
    /** deviceId (the numeric device id; 0 when unknown) goes out as X-Device-Id. */
    @JvmStatic
    fun request(method: String, path: String, token: String, body: JSONObject?, deviceId: Long): HttpResult {
        // A zero or negative id is passed on as null.
        val r = LiveApi.request(method, path, token, body, deviceId.takeIf { it > 0 })
        return HttpResult(r.status, r.body, r.errorCode)
    }

    /** POST /device/message-attempts/{attemptId}/result {status, parts_sent, parts_total, error}. */
    @JvmStatic
    fun reportAttemptResult(token: String, deviceId: Long, attemptId: String, result: SendResult): ApiResponse {
        val r = request("POST", "/device/message-attempts/$attemptId/result", token, result.toJson(), deviceId)
        // Only status and code are kept; the reply body is dropped.
        return ApiResponse(r.status, r.code)
    }

    /** GET /device/message-attempts/{attemptId}: FoundView, NotFound.notFound on 404, else NotFound.unavailable. */
    @JvmStatic
    fun fetchAttemptStatus(token: String, attemptId: String): LookupResult {
        // Passing 0L here means no device id reaches LiveApi.
        val r = request("GET", "/device/message-attempts/$attemptId", token, null, 0L)
        val body = r.body
        return when {
            // A 2xx reply without a body falls through to unavailable rather than notFound. An
            // absent "status" reads as "" and an absent "final" as false, while null or absent
            // counts and error stay null instead of becoming 0 or "".
            r.status in 200..299 && body != null -> FoundView(
                ServerView(
                    body.optString("status"), body.optBoolean("final"),
                    if (body.isNull("parts_sent")) null else body.optInt("parts_sent"),
                    if (body.isNull("parts_total")) null else body.optInt("parts_total"),
                    if (body.isNull("error")) null else body.optString("error"),
                )
            )
            // Only a 404 maps to notFound; every other failed status maps to unavailable.
            r.status == 404 -> NotFound.notFound
            else -> NotFound.unavailable
        }
    }
}
