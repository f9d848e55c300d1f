/*
 * Handles an accessibility click on the TV filter dialog's clear control. It empties the category
 * adapter's user selection and the fragment's selected filters, redraws the list, then asks
 * AccessibilityHelper to announce the clear message.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper

class ClearFilterAccessibilityDelegate(val fragment: FilterDialogFragment) : View.AccessibilityDelegate() {
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            fragment.categoryAdapter?.userSelectedCategories = ArrayList()
            fragment.categoryAdapter?.notifyDataSetChanged()
            fragment.selectedFilters = ArrayList()
            // The announcement is skipped when the fragment has no activity, but the selection is
            // still cleared; a null pcProperty sends empty text instead of skipping.
            fragment.activity?.let { activity ->
                val announcementText = FilterDialogFragment.pcProperty?.clearFilterAnnouncement ?: ""

                AccessibilityHelper.announceDelayedFromFragment(activity, announcementText)
            }
            return true
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
