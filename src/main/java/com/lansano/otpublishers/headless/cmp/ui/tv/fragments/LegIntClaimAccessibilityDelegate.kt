/*
 * On an accessibility click, opens the vendor's legitimate-interest claim URL, titled with the
 * vendor's legitimate-interest policy text. All other actions go to the default delegate.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View

/**
 * Opens the legitimate interest claim link on an accessibility click.
 */

internal class LegIntClaimAccessibilityDelegate(
    private val owner: ConsentFragment,
) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) {
            // The URL is null when vendorDetails or its "urls" object is missing. optString gives
            // an empty string when the "legIntClaim" key is absent.
            val url = owner.vendorDetails?.optJSONObject("urls")?.optString("legIntClaim")
            owner.openLink(url, owner.vendorDetailData?.legIntPolicyText)
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
