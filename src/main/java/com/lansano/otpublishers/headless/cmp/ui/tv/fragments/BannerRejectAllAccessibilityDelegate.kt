/*
 * Turns an accessibility click on the host view into a call to the banner fragment's focus
 * listener with code 12. All other actions go to the default delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View

/**
 * Routes accessibility clicks to the fragment's focus listener.
 */

internal class BannerRejectAllAccessibilityDelegate(
    private val owner: BannerTVFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) {
            owner.focusListener?.handleButtonClick(12)
            // The click counts as handled even when focusListener is null, so the default click is
            // never run.
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
