package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Presents the banner's root to accessibility services as a dialog, so that they announce it as
 * one window apart from the screen behind it.
 */
internal class BannerAccessibilityDelegate : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Only the reported class name changes; every other node field keeps what the super call
        // set.
        info.className = "android.app.Dialog"
    }
}
