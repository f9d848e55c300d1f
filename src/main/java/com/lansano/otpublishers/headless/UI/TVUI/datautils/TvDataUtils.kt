package com.lansano.otpublishers.headless.UI.TVUI.datautils

/**
 * What the TV consent screens share while one is open: which screen the TV dialog started with
 * (containerType, 0 the banner) and its labels. One instance for all.
 */
class TvDataUtils private constructor() {
    /**
     * Keeps its value across screens, as the single instance lives as long as the process.
     */
    var containerType: Int = 0
    val config = Config()

    class Config {
        /** Read to screen readers after a screen's title. */
        var accessibilityLabel: String? = null
    }

    companion object {
        /**
         * Created once with the class; every caller shares this object and its config.
         */
        private val instance = TvDataUtils()

        @JvmStatic
        fun getInstance(): TvDataUtils = instance
    }
}
