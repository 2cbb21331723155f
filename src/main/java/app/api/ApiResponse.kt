package app.api

import org.json.JSONObject

/** HTTP ステータス、JSON ボディ、本文から抽出したコード（無ければ null）。通信失敗は status = -1。 */
data class ApiResponse(
    val status: Int,
    val body: JSONObject?,
    val errorCode: String?,
)
