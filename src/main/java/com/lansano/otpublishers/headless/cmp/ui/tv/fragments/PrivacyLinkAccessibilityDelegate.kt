/*
 * On an accessibility click, opens the vendor's privacy URL, titled with the vendor policy text.
 * All other actions go to the default delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View

/**
 * Opens the privacy link on an accessibility click.
 */

internal class PrivacyLinkAccessibilityDelegate(
    private val owner: ConsentFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) {
            // The URL is null when vendorDetails or its "urls" object is missing. optString gives
            // an empty string when the "privacy" key is absent.
            val url = owner.vendorDetails?.optJSONObject("urls")?.optString("privacy")
            owner.openLink(url, owner.vendorDetailData?.vendorPolicyText)
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
