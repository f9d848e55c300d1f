/*
 * On an accessibility click, opens a VendorQrCodeDialogFragment built from the consent fragment's
 * vendor data. The dialog uses the vendor's policy URL as the QR data and the vendor policy text
 * as its title.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

class QrCodeAccessibilityDelegate(private val fragment: ConsentFragment) :
    View.AccessibilityDelegate() {

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            // Either value is null when the fragment has no vendor details or no detail data, and
            // the dialog then receives null.
            val policyUrlJson = fragment.vendorDetails?.optString("policyUrl")
            val vendorPolicyText = fragment.vendorDetailData?.vendorPolicyText

            VendorQrCodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("OTTVQrCode", "QRCode")
                }
                qrData = policyUrlJson
                title = vendorPolicyText
                // The theme is set through the class, not the instance, so every dialog instance
                // shares this value from ConsentFragment.
                VendorQrCodeDialogFragment.themeProperty = ConsentFragment.pcUiProperty
                show(fragment.childFragmentManager, "QRCode")
            }
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
