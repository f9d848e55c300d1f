/*
 * Applies the purpose filter chosen in VendorListFilterDialog to its vendor list fragment when an
 * accessibility service clicks Apply, then dismisses the dialog. The dialog's purposeSelections
 * map drives everything: a non-empty map turns filtering on, and an empty one turns it off. The
 * same map is stored on both the fragment and its adapter, then the list is refiltered, reset to
 * the first row, redrawn and its first vendor loaded.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import org.json.JSONException

class VendorFilterApplyAccessibilityDelegate(private val dialog: VendorListFilterDialog) :
    View.AccessibilityDelegate() {

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            val map = dialog.purposeSelections
            // With no selection map or no fragment, nothing is updated, but the dialog still
            // dismisses.
            if (map != null) {
                val vendorListFragment = dialog.purposesFragment
                if (vendorListFragment != null) {
                    vendorListFragment.filterByPurpose = map.isNotEmpty()
                    vendorListFragment.vendorPurposeMap = map
                    vendorListFragment.pcUiProperty?.filterButtonProperty?.let { props ->
                        vendorListFragment.applyFilterFocusStyle(false, vendorListFragment.filterButton, props)
                    }
                    vendorListFragment.iabVendorAdapter?.isFilterApplied = map.isNotEmpty()
                    vendorListFragment.iabVendorAdapter?.selectedMap = map
                    vendorListFragment.iabVendorAdapter?.filterItems()
                    vendorListFragment.iabVendorAdapter?.selectedPosition = 0
                    vendorListFragment.iabVendorAdapter?.notifyDataSetChanged()
                    vendorListFragment.filterButton.isSelected = vendorListFragment.isFilterActive(vendorListFragment.filterButton)
                    // A JSONException from loading the first vendor is logged and swallowed, so
                    // the dismiss below still runs.
                    try {
                        vendorListFragment.loadFirstVendor()
                    } catch (e: JSONException) {
                        ErrorLogHelper.log("error while setting first vendor detail,err ", e, 6, "TVVendorList")
                    }
                }
            }
            dialog.dismiss()
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
