package com.lansano.otpublishers.headless.UI.mobiledatautils

import android.app.Activity
import androidx.fragment.app.DialogFragment
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import io.zaltalia.rdr2map.R

object MobileDataUtils {
    /** Gives an SDK dialog (tag names it) the OTSDKTheme when the host's theme does not suit it. */
    @JvmStatic
    fun configureFragment(fragment: DialogFragment, activity: Activity?, tag: String) {
        if (activity != null && CommonUtils.shouldUseOTTheme(activity)) {
            OTLogger.log("OneTrust", 3, "$tag uses OTSDKTheme")
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.OTSDKTheme)
        }
    }
}
