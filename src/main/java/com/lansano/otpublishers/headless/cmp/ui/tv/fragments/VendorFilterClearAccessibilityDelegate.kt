/*
 * On an accessibility click, clears the filter dialog's purpose selections. The filter adapter
 * gets an empty category map and redraws, the dialog's purposeSelections becomes an empty map, and
 * the clearFilterAnnouncement text is announced.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import java.util.HashMap

class VendorFilterClearAccessibilityDelegate(private val dialog: VendorListFilterDialog) :
    View.AccessibilityDelegate() {

    override  fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            dialog.filterAdapter?.let { adapter ->
                adapter.selectedCategories = HashMap(mapOf<String, Boolean>())
                adapter.notifyDataSetChanged()
            }
            dialog.purposeSelections = HashMap()
            // The announcement is skipped when the dialog has no activity or no
            // clearFilterAnnouncement is set, and unlike Apply, clearing leaves the dialog open.
            dialog.activity?.let { act ->
                VendorListFilterDialog.pcProperty?.clearFilterAnnouncement?.let { msg ->
                    AccessibilityHelper.announceDelayedFromFragment(act, msg)
                }
            }
            true
        } else super.performAccessibilityAction(host, action, args)
    }
}
