/*
 * Presents the host to accessibility services as a checkable CheckBox that mirrors the fragment's
 * consent checkbox, and lets a service click toggle that checkbox.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class VendorConsentCheckboxAccessibilityDelegate(private val fragment: ConsentFragment) :
    View.AccessibilityDelegate() {

    override  fun onInitializeAccessibilityNodeInfo(
        host: View, info: AccessibilityNodeInfo
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        with(info) {
            addAction(AccessibilityNodeInfo.ACTION_CLICK)
            isCheckable = true
            className = "android.widget.CheckBox"
            // The checked state is read each time the node info is built, so services see the
            // current value rather than a stored copy.
            isChecked = fragment.consentCheckbox.isChecked
        }
    }

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // The fragment's consentTouched flag is set first, then the checkbox is inverted, so a
            // checked box becomes unchecked.
            fragment.consentTouched = true
            fragment.consentCheckbox.isChecked = !fragment.consentCheckbox.isChecked
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
