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
            val d = dialog
            val map = d.purposeSelections
            // A null selection map means nothing to apply; the dialog is still dismissed below.
            if (map != null) {
                val pf = d.purposesFragment
                if (pf != null) {
                    // An empty map counts as no filter, so both flags stay false when every
                    // purpose is cleared.
                    pf.filterByPurpose = map.isNotEmpty()
                    pf.vendorPurposeMap = map
                    pf.pcUiProperty?.filterButtonProperty?.let { props ->
                        pf.applyFilterFocusStyle(false, pf.filterButton, props)
                    }
                    pf.iabAdapter?.filterActive = map.isNotEmpty()
                    pf.iabAdapter?.selectedMap = map
                    // The adapter data is refreshed before the scroll position is reset and the
                    // list redrawn, so the new filter is shown from the top.
                    pf.iabAdapter?.refreshData()
                    pf.iabAdapter?.scrollPosition = 0
                    pf.iabAdapter?.notifyDataSetChanged()
                    // Selected state is read back after the adapter update so the button reflects
                    // the filter just applied.
                    pf.filterButton.isSelected = pf.isFilterActive(pf.filterButton)
                    try {
                        pf.loadFirstVendor()
                    } catch (e: JSONException) {
                        // A JSON failure while loading the first vendor is only logged, so the
                        // filter stays applied and the dialog still closes.
                        ErrorLogHelper.log("error while setting first vendor detail,err ", e, 6, "TVVendorList")
                    }
                }
            }
            d.dismiss()
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
