/*
 * Lets accessibility services close the SDK list. The node advertises a click action, and
 * performing that click hands the "SDK_LIST_CLOSE" action to ButtonUIHelper along with the
 * fragment's activity, SDK instance and event listener.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils

class CloseAccessibilityDelegate(private val fragment: AlphabetFilterFragment) : View.AccessibilityDelegate() {

    override  fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Adding ACTION_CLICK explicitly offers the click to services even when the host's default
        // node info lists none.
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
    }

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            ButtonUIHelper.handleAction(
                fragment.activity,
                fragment.headlessSdk,
                fragment.eventListener,
                "SDK_LIST_CLOSE",
                TvDataUtils.getInstance()
            )
            // Returning true marks the click as consumed; other actions go to the default
            // delegate.
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
