package com.lansano.otpublishers.headless.Internal

import android.content.Context

/** The TV root's name for CommonUtils.shouldUseOTTheme: the SDK's theme is applied when the host's does not suit. */
object ThemeUtils {
    @JvmStatic
    fun shouldApplyTheme(context: Context): Boolean = CommonUtils.shouldUseOTTheme(context)
}
