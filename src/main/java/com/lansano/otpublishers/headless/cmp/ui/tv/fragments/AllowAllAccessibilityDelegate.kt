/*
 * Turns an accessibility click on the host view into the fragment's Allow All handling; every
 * other action falls back to the default View behaviour.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class AllowAllAccessibilityDelegate(private val fragment: AlphabetFilterFragment) : View.AccessibilityDelegate() {

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // The fragment receives the code 41 together with the label "SDKList - Allow All".
            fragment.handleButtonAction(41, "SDKList - Allow All")
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
