/*
 * Lets accessibility services dismiss the filter dialog. The node advertises a click action, and
 * performing it calls dismiss() on the FilterDialogFragment, while other actions keep the default
 * behaviour.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class DismissAccessibilityDelegate(val fragment: FilterDialogFragment) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Added here so the node offers a click even when the host view does not declare one
        // itself.
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Programmatically trigger dismiss action
            fragment.dismiss()
            true
        } else {
            super.performAccessibilityAction(host, action, args)
        }
    }
}
