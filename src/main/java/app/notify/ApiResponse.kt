/*
 * Holds only the status and the error code; LiveApi's senders build it from the fuller response.
 */
package app.notify

data class ApiResponse(@JvmField val status: Int, @JvmField val code: String?)
