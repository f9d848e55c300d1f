package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper

/** Runs action when an accessibility service clicks the view; the click is then handled. */
open class AccessibilityClickDelegate(private val action: () -> Unit) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action != AccessibilityNodeInfo.ACTION_CLICK) return super.performAccessibilityAction(host, action, args)
        this.action()
        return true
    }
}

/* The TV vendor list's buttons: the same actions as their select key (VendorListTvFragment.onKey). */
class AllowAllVendorsDelegate(f: VendorListTvFragment) : AccessibilityClickDelegate({ f.onActionClick(31, "VendorList - Allow All") })

class RejectAllVendorsDelegate(f: VendorListTvFragment) : AccessibilityClickDelegate({ f.onActionClick(32, "VendorList - Reject All") })

class ConfirmVendorsDelegate(f: VendorListTvFragment) : AccessibilityClickDelegate({ f.onActionClick(33, "VendorList - Confirm") })

class ContinueWithoutAcceptingDelegate(f: VendorListTvFragment) : AccessibilityClickDelegate({
    ButtonUIHelper.handleAction(f.activity, f.otPublishersSdk, f.uiEventHelper, "VENDOR_LIST_CONTINUE_WITHOUT_ACCEPTING", f.tvDataUtils)
})

class VendorListCloseAccessibilityDelegate(f: VendorListTvFragment) : AccessibilityClickDelegate({
    ButtonUIHelper.handleAction(f.activity, f.otPublishersSdk, f.uiEventHelper, "VENDOR_LIST_CLOSE", f.tvDataUtils)
})

/** The list tab switches between the IAB and the Google vendors. */
class BackActionAccessibilityDelegate(f: VendorListTvFragment) : AccessibilityClickDelegate({ f.switchVendorType() })

/** The filter icon opens the purpose filter. */
class BackNavigationDelegate(f: VendorListTvFragment) : AccessibilityClickDelegate({ f.showFilterDialog() })

/* The letter filters of the vendor and SDK lists. */
class FilterAlphabetMrVendorDelegate(f: VendorListTvFragment) : AccessibilityClickDelegate({ f.toggleAlphabetFilter(f.filterMrButton, "M_R") })

class FilterAlphabetAfDelegate(f: AlphabetFilterFragment) : AccessibilityClickDelegate({ f.toggleAlphabetFilter(f.filterAlphabetAF, "A_F") })

class FilterAlphabetMrDelegate(f: AlphabetFilterFragment) : AccessibilityClickDelegate({ f.toggleAlphabetFilter(f.filterAlphabetMR, "M_R") })

class FilterAlphabetGlDelegate private constructor(action: () -> Unit) : AccessibilityClickDelegate(action) {
    constructor(f: VendorListTvFragment) : this({ f.toggleAlphabetFilter(f.filterGlButton, "G_L") })
    constructor(f: AlphabetFilterFragment) : this({ f.toggleAlphabetFilter(f.filterAlphabetGL, "G_L") })
}

class FilterAlphabetSzDelegate private constructor(action: () -> Unit) : AccessibilityClickDelegate(action) {
    constructor(f: VendorListTvFragment) : this({ f.toggleAlphabetFilter(f.filterSzButton, "S_Z") })
    constructor(f: AlphabetFilterFragment) : this({ f.toggleAlphabetFilter(f.filterAlphabetSZ, "S_Z") })
}

/** The vendor filter's back icon closes it. */
class BackIconAccessibilityDelegate(dialog: VendorListFilterDialog) : AccessibilityClickDelegate({ dialog.dismiss() })
