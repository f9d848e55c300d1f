/*
 * Shows the consent fragment's consent checkbox to accessibility services as a checkable CheckBox
 * and toggles it on an accessibility click. The node info copies consentCheckbox's current state
 * each time it is built. A click flips that state and sets consentTouched.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper

class ConsentCheckboxAccessibilityDelegate(val fragment: ConsentFragment) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        info.className = "android.widget.CheckBox"
        info.isChecked = fragment.consentCheckbox.isChecked
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        // With no context, or while AccessibilityHelper reports accessibility as inactive, every
        // action, clicks included, goes to the default delegate.
        val context = fragment.context ?: return super.performAccessibilityAction(host, action, args)

        if (!AccessibilityHelper.isAccessibilityActive(context)) {
            return super.performAccessibilityAction(host, action, args)
        }

        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Get the current state before changing it
            val wasChecked = fragment.consentCheckbox.isChecked

            // Mark as touched and set checked state
            fragment.consentTouched = true
            // The new state comes from the saved wasChecked, so true becomes false and false
            // becomes true; consentTouched is already true when the checkbox changes.
            fragment.consentCheckbox.isChecked = !wasChecked

            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
