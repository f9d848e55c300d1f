/*
 * On an accessibility click, toggles the vendor list's alphabet filter with the fragment's
 * filterAfButton and the key "A_F". All other actions go to the default delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View

/**
 * Applies the A-F alphabet filter on an accessibility click.
 */

internal class FilterAlphabetAccessibilityDelegate(
    private val owner: VendorListTvFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) {
            owner.toggleAlphabetFilter(owner.filterAfButton, "A_F")
            // Returning true stops the default click from also running on the host view.
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
