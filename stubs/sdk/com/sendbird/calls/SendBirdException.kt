// Stand-in for the unserved calls SDK (com.sendbird.calls), written from its callers in this project.
package com.sendbird.calls

/**
 * An SDK error with its numeric code.
 */
class SendBirdException internal constructor(message: String, val code: Int) : Exception(message) {
    companion object {
        internal const val ERROR_INVALID_PARAMETER = 1800300

        private val messages = mapOf(
            1800101 to "Dialing to yourself is not allowed.",
            1800205 to "The server sent an unexpected response.",
            1800206 to "A query is already in progress.",
            1800208 to "Custom items could not be changed.",
            1800303 to "No user is authenticated."
        )

        internal fun getSendBirdException(code: Int): SendBirdException {
            return SendBirdException(messages[code] ?: "Error $code", code)
        }

        /**
         * An invalid or missing parameter, named by [parameter].
         */
        internal fun getSendBirdException(parameter: String): SendBirdException {
            return SendBirdException("Invalid parameter: $parameter", ERROR_INVALID_PARAMETER)
        }
    }
}
