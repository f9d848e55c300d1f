/*
 * Shows the off checkbox of OnOffConsentFragment to accessibility services as a checkable CheckBox
 * and handles its click. In on/off mode a click toggles offCheckBox. Otherwise the on and off
 * boxes work as a pair, and a click can only select off, withdrawing consent through
 * updateConsent(false).
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper

class OffCheckBoxAccessibilityDelegate(val fragment: OnOffConsentFragment) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.className = "android.widget.CheckBox"
        info.isCheckable = true
        info.isChecked = fragment.offCheckBox.isChecked
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        // Without fragmentContext, or while accessibility is inactive, all actions go to the
        // default delegate.
        val context = fragment.fragmentContext ?: return super.performAccessibilityAction(host, action, args)

        if (!AccessibilityHelper.isAccessibilityActive(context)) {
            return super.performAccessibilityAction(host, action, args)
        }

        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            if (fragment.isOnOffMode) {
                fragment.offCheckBox.isChecked = !fragment.offCheckBox.isChecked
            } else {
                // A click on an off box that is already checked changes nothing. Example: with on
                // checked and off unchecked, updateConsent(false) runs, then on becomes unchecked
                // and off checked.
                if (!fragment.offCheckBox.isChecked) {
                    fragment.updateConsent(false)
                    fragment.onCheckBox.isChecked = false
                    fragment.offCheckBox.isChecked = true
                }
            }
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
