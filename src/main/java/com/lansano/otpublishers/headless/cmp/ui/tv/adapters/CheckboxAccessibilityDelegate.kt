/*
 * Makes a purpose row's view present itself to accessibility services as a checkable checkbox that
 * mirrors holder.checkbox. When a click action arrives while AccessibilityHelper reports
 * accessibility active, it flips that checkbox.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper

/**
 * Custom AccessibilityDelegate to provide meaningful information to TalkBack
 */
 internal class CheckboxAccessibilityDelegate(
    private val holder: PurposeAdapter.ViewHolder
) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        info.isCheckable = true
        // Read on each node initialization, so the announced checked state follows the checkbox's
        // current value.
        info.isChecked = holder.checkbox.isChecked
        info.className = "android.widget.CheckBox"
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        if (AccessibilityHelper.isAccessibilityActive(holder.itemView.context)) {
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                // Toggle checkbox when activated by TalkBack
                holder.checkbox.isChecked = !holder.checkbox.isChecked
                return true
            }
        }
        // Other actions, and clicks while accessibility is not active, go to the default handling.
        return super.performAccessibilityAction(host, action, args)
    }
}
