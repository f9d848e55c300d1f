/*
 * Makes accessibility services describe the host view as a checkable CheckBox. Its checked state
 * mirrors the fragment's firstCheckBox each time the node info is built.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Describes the first toggle to accessibility services as a checkbox.
 */

internal class FirstCheckBoxAccessibilityDelegate(
    private val host: ConsentToggleFragment,
) : androidx.core.view.AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isCheckable = true
        // The parameter named host shadows the field, so this.host is needed to reach the
        // fragment. firstCheckBox must be non-null whenever the node is built, or the !! throws.
        val isPending = this.host.firstCheckBox!!.isChecked
        info.isChecked = isPending
        info.className = "android.widget.CheckBox"
    }
}
