/*
 * Shows OnOffConsentFragment's consent checkbox to accessibility services and handles its click.
 * Node info reports consentCheckBox's state. The click path depends on isOnOffMode: in on/off mode
 * it toggles consentCheckBox and passes the new value to updateConsent. Otherwise it selects the
 * on box of the on/off pair.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper

class OnOffCheckBoxAccessibilityDelegate(val fragment: OnOffConsentFragment) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        info.className = "android.widget.CheckBox"
        info.isChecked = fragment.consentCheckBox.isChecked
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
                // wasChecked is read once, so the box and updateConsent get the same new value: a
                // checked box becomes unchecked and updateConsent(false) runs.
                val wasChecked = fragment.consentCheckBox.isChecked
                fragment.consentCheckBox.isChecked = !wasChecked
                fragment.updateConsent(!wasChecked)
            } else {
                // When on is already checked, nothing changes. Otherwise consent is granted first,
                // then on is checked and off cleared, so only one of the pair stays checked.
                if (!fragment.onCheckBox.isChecked) {
                    fragment.updateConsent(true)
                    fragment.onCheckBox.isChecked = true
                    fragment.offCheckBox.isChecked = false
                }
            }
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
