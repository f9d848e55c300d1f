/*
 * Applies the filter dialog's selection on an accessibility click. The fragment's selectedFilters
 * go to the action listener's updateSelectedPurposes, then the dialog is dismissed.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class SaveFilterAccessibilityDelegate(val fragment: FilterDialogFragment) : View.AccessibilityDelegate() {

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // When selectedFilters or the listener is null, nothing is passed on, but the dialog
            // still closes.
            fragment.selectedFilters?.let {
                fragment.actionListener?.updateSelectedPurposes(it)
            }
            fragment.dismiss()
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
