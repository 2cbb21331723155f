package app.api

/** 送信する位置 1 点。LiveApi.locationToJson では値がない項目も null として JSON に含める。 */
data class Fix(
    val lat: Double,
    val lng: Double,
    val accuracy: Double?,
    val heading: Double?,
    val speed: Double?,
    val capturedAtMs: Long,
)
