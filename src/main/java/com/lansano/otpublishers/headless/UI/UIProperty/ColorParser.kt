package com.lansano.otpublishers.headless.UI.UIProperty

object ColorParser {
    /** The dark colour in dark mode (themeMode 11), else the light one. */
    @JvmStatic
    fun getColorForMode(lightColor: String, themeMode: Int, darkColor: String): String =
        if (themeMode == 11) darkColor else lightColor
}
