package com.lansano.otpublishers.headless.Public.OTUIDisplayReason

/** Why the banner or preference center is shown, as the server's appConfig gives it. */
class OTUIDisplayReason(val responseCode: Int, val responseMessage: String) {
    companion object {
        /** The message of a reason the SDK gives itself (210: the user opened the preference center). */
        @JvmStatic
        fun getResponseMessage(responseCode: Int): String = when (responseCode) {
            210 -> "Preference center opened by the user"
            else -> "UI shown, reason $responseCode"
        }
    }
}
