/*
 * Turns accessibility clicks on the TV vendor list, SDK list and filter buttons into the same
 * calls those screens make for their keys. AccessibilityClickDelegate handles only the click
 * action and runs the lambda its subclass passes up. Each subclass fixes that lambda for one
 * button, given the fragment or dialog it acts on. Other accessibility actions keep the platform's
 * default handling.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper

/** Runs action when an accessibility service clicks the view; the click is then handled. */
open class AccessibilityClickDelegate(private val action: () -> Unit) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        // Any action other than a click, such as a focus action, keeps the default behaviour and
        // its result.
        if (action != AccessibilityNodeInfo.ACTION_CLICK) return super.performAccessibilityAction(host, action, args)
        this.action()
        // super is skipped for clicks, so the view's own click listener does not also run; true
        // reports the click as performed.
        return true
    }
}

/* The TV vendor list's buttons: the same actions as their select key (VendorListTvFragment.onKey). */
class AllowAllVendorsDelegate(fragment: VendorListTvFragment) : AccessibilityClickDelegate({ fragment.onActionClick(31, "VendorList - Allow All") })

/**
 * Each code passed to onActionClick goes with the label of its own button.
 */
class RejectAllVendorsDelegate(fragment: VendorListTvFragment) : AccessibilityClickDelegate({ fragment.onActionClick(32, "VendorList - Reject All") })

class ConfirmVendorsDelegate(fragment: VendorListTvFragment) : AccessibilityClickDelegate({ fragment.onActionClick(33, "VendorList - Confirm") })

/**
 * These two pass an action name to ButtonUIHelper.handleAction instead of calling onActionClick.
 * The fragment's activity, SDK, event helper and data utils are read when the click happens, not
 * when the delegate is made.
 */
class ContinueWithoutAcceptingDelegate(fragment: VendorListTvFragment) : AccessibilityClickDelegate({
    ButtonUIHelper.handleAction(fragment.activity, fragment.otPublishersSdk, fragment.uiEventHelper, "VENDOR_LIST_CONTINUE_WITHOUT_ACCEPTING", fragment.tvDataUtils)
})

class VendorListCloseAccessibilityDelegate(fragment: VendorListTvFragment) : AccessibilityClickDelegate({
    ButtonUIHelper.handleAction(fragment.activity, fragment.otPublishersSdk, fragment.uiEventHelper, "VENDOR_LIST_CLOSE", fragment.tvDataUtils)
})

/** The list tab switches between the IAB and the Google vendors. */
class VendorTypeTabDelegate(fragment: VendorListTvFragment) : AccessibilityClickDelegate({ fragment.switchVendorType() })

/** The filter icon opens the purpose filter. */
class PurposeFilterDelegate(fragment: VendorListTvFragment) : AccessibilityClickDelegate({ fragment.showFilterDialog() })

/* The letter filters of the vendor and SDK lists. */
class FilterAlphabetMrVendorDelegate(fragment: VendorListTvFragment) : AccessibilityClickDelegate({ fragment.toggleAlphabetFilter(fragment.filterMrButton, "M_R") })

/**
 * The SDK list's letter filters pass its own buttons, with the same range keys that the vendor
 * list uses.
 */
class FilterAlphabetAfDelegate(fragment: AlphabetFilterFragment) : AccessibilityClickDelegate({ fragment.toggleAlphabetFilter(fragment.filterAlphabetAF, "A_F") })

class FilterAlphabetMrDelegate(fragment: AlphabetFilterFragment) : AccessibilityClickDelegate({ fragment.toggleAlphabetFilter(fragment.filterAlphabetMR, "M_R") })

/**
 * The private constructor takes the finished action. This lets the two public constructors share
 * the class for the vendor list and the SDK list, each naming its own G_L button.
 */
class FilterAlphabetGlDelegate private constructor(action: () -> Unit) : AccessibilityClickDelegate(action) {
    constructor(fragment: VendorListTvFragment) : this({ fragment.toggleAlphabetFilter(fragment.filterGlButton, "G_L") })
    constructor(fragment: AlphabetFilterFragment) : this({ fragment.toggleAlphabetFilter(fragment.filterAlphabetGL, "G_L") })
}

/**
 * The same pattern applies to the S_Z range.
 */
class FilterAlphabetSzDelegate private constructor(action: () -> Unit) : AccessibilityClickDelegate(action) {
    constructor(fragment: VendorListTvFragment) : this({ fragment.toggleAlphabetFilter(fragment.filterSzButton, "S_Z") })
    constructor(fragment: AlphabetFilterFragment) : this({ fragment.toggleAlphabetFilter(fragment.filterAlphabetSZ, "S_Z") })
}

/** The vendor filter's back icon closes it. */
class BackIconAccessibilityDelegate(dialog: VendorListFilterDialog) : AccessibilityClickDelegate({ dialog.dismiss() })
