package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import org.json.JSONObject

/** Logs a text followed by a value. */
object ConsentLogHelper {
    @JvmStatic
    fun log(message: String, level: Int, value: String?, tag: String) {
        OTLogger.log(tag, level, message + value)
    }
}

object NetworkLogHelper {
    @JvmStatic
    fun logValue(message: String, value: Any?, level: Int, tag: String) {
        OTLogger.log(tag, level, message + value)
    }
}

/** Logs a vendor list received from the consent server. */
object VendorDataLogger {
    @JvmStatic
    fun log(message: String, vendors: JSONObject, level: Int, tag: String) {
        OTLogger.log(tag, level, message + vendors)
    }
}

/** Logs a text followed by a value, and starts a builder with text, e.g. a file name to complete. */
object LogMessageBuilder {
    @JvmStatic
    fun logAndCreate(message: String, value: String?, level: Int, tag: String, text: String): StringBuilder {
        OTLogger.log(tag, level, message + value)
        return StringBuilder(text)
    }
}
