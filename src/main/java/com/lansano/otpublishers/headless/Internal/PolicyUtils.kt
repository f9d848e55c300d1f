package com.lansano.otpublishers.headless.Internal

object PolicyUtils {
    /** Only "true", in any letter case, is true. */
    @JvmStatic
    fun parseBoolean(value: String?): Boolean = "true".equals(value, ignoreCase = true)
}
