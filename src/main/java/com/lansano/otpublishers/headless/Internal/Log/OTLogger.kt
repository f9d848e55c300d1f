package com.lansano.otpublishers.headless.Internal.Log

import android.util.Log

object OTLogger {
    /**
     * Writes msg to the Android log; level is an android.util.Log priority (3 = DEBUG, 4 = INFO,
     * 6 = ERROR).
     */
    @JvmStatic
    fun log(tag: String, level: Int, msg: String) {
        Log.println(level, tag, msg)
    }
}
