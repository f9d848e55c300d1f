package com.lansano.otpublishers.headless.UI.mobiledatautils

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/** Tells screen readers what a view is, e.g. "link"; null keeps the platform's word. */
class RoleAccessibilityDelegate(private val roleDescription: String?) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // super runs first so the node carries its default info before the role is added.
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Null and empty are treated alike, so the platform's own role stays instead of an empty
        // one being announced.
        if (!roleDescription.isNullOrEmpty()) info.roleDescription = roleDescription
    }
}
