/*
 * Turns an accessibility click on the TV banner's close icon into handleButtonClick(13) on the
 * fragment's focus listener, and reports the click handled even when no listener is set.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class CloseIconAccessibilityDelegate(val fragment: BannerTVFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(
        host: View,
        action: Int,
        args: Bundle?
    ): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.focusListener?.handleButtonClick(13)
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
