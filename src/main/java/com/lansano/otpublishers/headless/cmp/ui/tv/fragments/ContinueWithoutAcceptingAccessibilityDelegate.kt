/*
 * Handles an accessibility click on the host by sending the "SDK_LIST_CONTINUE_WITHOUT_ACCEPTING"
 * action through ButtonUIHelper, using the fragment's activity, SDK instance and event listener
 * plus the shared TvDataUtils instance.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils

class ContinueWithoutAcceptingAccessibilityDelegate(private val fragment: AlphabetFilterFragment) :
    View.AccessibilityDelegate() {

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            ButtonUIHelper.handleAction(
                fragment.activity,
                fragment.headlessSdk,
                fragment.eventListener,
                "SDK_LIST_CONTINUE_WITHOUT_ACCEPTING",
                TvDataUtils.getInstance()
            )
            // There is no onInitializeAccessibilityNodeInfo override, so the node offers a click
            // only if the host's default node info does.
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
