package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * Logs a failure through OTLogger: the message is the given text followed by the exception. The
 * callers give the text first or the exception first.
 */
object ErrorLogHelper {
    @JvmStatic
    fun log(e: Throwable, message: StringBuilder, level: Int, tag: String) {
        // append also changes the caller's StringBuilder.
        OTLogger.log(tag, level, message.append(e).toString())
    }

    @JvmStatic
    fun log(message: String, e: Throwable, level: Int, tag: String) {
        // e becomes text through its toString: class name and message.
        OTLogger.log(tag, level, message + e)
    }
}
