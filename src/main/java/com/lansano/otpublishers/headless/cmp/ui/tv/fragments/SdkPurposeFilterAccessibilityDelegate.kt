/*
 * Opens the fragment's vendor filter through showVendorFilter when an accessibility service clicks
 * the host, consuming the click; all other actions get the platform default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class SdkPurposeFilterAccessibilityDelegate(private val fragment: AlphabetFilterFragment) : View.AccessibilityDelegate() {

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.showVendorFilter()
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
