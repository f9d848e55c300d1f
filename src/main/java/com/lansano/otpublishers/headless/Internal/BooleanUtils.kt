package com.lansano.otpublishers.headless.Internal

/** PolicyUtils.parseBoolean under the name the TV vendor filter calls. */
object BooleanUtils {
    @JvmStatic
    fun isTrue(value: String?): Boolean = PolicyUtils.parseBoolean(value)
}
