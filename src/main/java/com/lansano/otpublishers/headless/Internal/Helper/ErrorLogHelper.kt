package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * Logs a failure through OTLogger: the message is the given text followed by the exception. The
 * callers give the text first or the exception first, under three names.
 */
object ErrorLogHelper {
    @JvmStatic
    fun log(e: Throwable, message: StringBuilder, level: Int, tag: String) {
        OTLogger.log(tag, level, message.append(e).toString())
    }

    @JvmStatic
    fun log(message: String, e: Throwable, level: Int, tag: String) {
        OTLogger.log(tag, level, message + e)
    }

    @JvmStatic
    fun logError(e: Throwable, message: StringBuilder, level: Int, tag: String) = log(e, message, level, tag)

    @JvmStatic
    fun logError(message: String, e: Throwable, level: Int, tag: String) = log(message, e, level, tag)

    @JvmStatic
    fun logException(e: Throwable, message: StringBuilder, level: Int, tag: String) = log(e, message, level, tag)
}

/* ErrorLogHelper under the other names its callers use, each with the forms they call. */
object ErrorLogger {
    @JvmStatic
    fun logError(e: Throwable, message: StringBuilder, level: Int, tag: String) = ErrorLogHelper.log(e, message, level, tag)
}

object ErrorHelper {
    @JvmStatic
    fun log(e: Throwable, message: StringBuilder, level: Int, tag: String) = ErrorLogHelper.log(e, message, level, tag)
}

object ExceptionLogHelper {
    @JvmStatic
    fun log(message: String, e: Throwable, level: Int, tag: String) = ErrorLogHelper.log(message, e, level, tag)

    @JvmStatic
    fun logException(e: Throwable, message: StringBuilder, level: Int, tag: String) = ErrorLogHelper.log(e, message, level, tag)

    @JvmStatic
    fun logException(message: String, e: Throwable, level: Int, tag: String) = ErrorLogHelper.log(message, e, level, tag)
}

object ExceptionLogger {
    @JvmStatic
    fun log(message: String, e: Throwable, level: Int, tag: String) = ErrorLogHelper.log(message, e, level, tag)

    @JvmStatic
    fun log(e: Throwable, message: StringBuilder, level: Int, tag: String) = ErrorLogHelper.log(e, message, level, tag)

    @JvmStatic
    fun logError(e: Throwable, message: StringBuilder, level: Int, tag: String) = ErrorLogHelper.log(e, message, level, tag)
}

object LogHelper {
    @JvmStatic
    fun log(message: String, e: Throwable, level: Int, tag: String) = ErrorLogHelper.log(message, e, level, tag)
}

object OTLogger {
    @JvmStatic
    fun log(message: String, e: Throwable, level: Int, tag: String) = ErrorLogHelper.log(message, e, level, tag)
}
