package com.lansano.otpublishers.headless.Internal

object StringUtils {
    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()
}

/** A stored flag: only "true", in any letter case, is true (PolicyUtils.parseBoolean). */
object StringBooleanParser {
    @JvmStatic
    fun parse(value: String?): Boolean = PolicyUtils.parseBoolean(value)
}
