package app.notify

/**
 * Keeps only status and extracted code; LiveApi reports communication failure as -1.
 */
data class ApiResponse(val status: Int, val code: String?)
