package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View

/**
 * Routes accessibility clicks on the banner's Accept All button to the fragment's focus listener.
 */
internal class AcceptAllAccessibilityDelegate(
    private val owner: BannerTVFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) {
            // Button code 11 is "Banner - Allow All".
            owner.focusListener?.handleButtonClick(11)
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
