package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View

class ConsentCheckboxAccessibilityDelegateCompat(private val fragment: ConsentFragment) :
    androidx.core.view.AccessibilityDelegateCompat() {

    /**
     * Reports the host as a checkable CheckBox whose checked state is that of the consent checkbox.
     */
    override  fun onInitializeAccessibilityNodeInfo(host: View, info: androidx.core.view.accessibility.AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.setCheckable(true)
        // Throws if consentCheckbox is null when the node info is built.
        info.setChecked(fragment.consentCheckbox!!.isChecked)
        info.setClassName("android.widget.CheckBox")
    }
}
