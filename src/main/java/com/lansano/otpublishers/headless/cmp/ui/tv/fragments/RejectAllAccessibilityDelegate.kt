/*
 * Turns an accessibility click on the host view into the fragment's Reject All handling; any other
 * action gets the default View behaviour.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class RejectAllAccessibilityDelegate(private val fragment: AlphabetFilterFragment) : View.AccessibilityDelegate() {

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // The fragment receives the code 42 together with the label "SDKList - Reject All".
            fragment.handleButtonAction(42, "SDKList - Reject All")
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
