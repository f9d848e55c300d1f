package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View

/**
 * Opens the preference center on an accessibility click of the banner's Manage Preferences button,
 * as its remote key does.
 */
internal class ManagePreferencesAccessibilityDelegate(
    private val owner: BannerTVFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) {
            owner.focusListener?.showPreferenceCenter(true)
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
