package com.lansano.otpublishers.headless.UI.mobiledatautils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.Internal.ButtonTypeUtils
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.cmp.ui.tv.PreferenceCenterDataReader
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import io.zaltalia.rdr2map.R
import org.json.JSONObject

object MobileDataUtils {
    /** Gives an SDK dialog (tag names it) the OTSDKTheme when the host's theme does not suit it. */
    @JvmStatic
    fun configureFragment(fragment: DialogFragment, activity: Activity?, tag: String) {
        // With a null activity, or a host theme that suits the dialog, the dialog's style stays as
        // it was.
        if (activity != null && CommonUtils.shouldUseOTTheme(activity)) {
            OTLogger.log("OneTrust", 3, "$tag uses OTSDKTheme")
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.OTSDKTheme)
        }
    }

    /** Whether the data of the screen tag names is stored and usable; the preference center ("OT_PC") is the one that asks. */
    @JvmStatic
    fun isDataAvailable(context: Context?, tag: String): Boolean =
        context != null && ButtonTypeUtils.hasValidPcData(PreferenceCenterDataReader.getPreferenceCenterJson(context) ?: JSONObject())

    /** Back in the activity closes the SDK dialog (tag names it) while it is shown. */
    @JvmStatic
    fun registerBackPressHandler(fragment: DialogFragment, activity: Activity?, tag: String) {
        (activity as? FragmentActivity)?.onBackPressedDispatcher?.addCallback(fragment, object : OnBackPressedCallback(true) {
            // The dialog is the lifecycle owner, so this callback goes away with the dialog. A
            // host that is not a FragmentActivity gets no callback at all.
            override fun handleOnBackPressed() {
                OTLogger.log("OneTrust", 3, "$tag closed by back")
                fragment.dismiss()
            }
        })
    }

    /**
     * True whenever AccessibilityHelper finds an accessibility manager for context.
     */
    @JvmStatic
    fun isAccessibilityEnabled(context: Context): Boolean = AccessibilityHelper.isAccessibilityActive(context)

    /** A switch below layout is announced with the name of what it switches: "<name> <its text>". */
    @JvmStatic
    fun setSwitchDescription(context: Context, name: String, layout: ViewGroup, switchId: Int) {
        // With no view under switchId nothing changes. For example, "Analytics" with a switch
        // description "On" gives "Analytics On", and with none it gives just "Analytics" after the
        // trim. Each call puts name in front again.
        layout.findViewById<View>(switchId)?.let { it.contentDescription = "$name ${it.contentDescription ?: ""}".trim() }
    }

    /** Whether a TV dialog (tag names it) may be set up: its activity is still there. */
    @JvmStatic
    fun isDialogCreationAllowed(activity: Activity?, tag: String): Boolean = activity != null && !activity.isFinishing

    /** QR codes are for TV screens, where links cannot be opened. */
    @JvmStatic
    fun shouldShowQRCode(activity: Activity?, tag: String): Boolean = CommonUtils.isTvDevice(activity)
}
