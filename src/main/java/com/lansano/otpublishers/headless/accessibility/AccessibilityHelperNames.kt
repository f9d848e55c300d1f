/*
 * Gives the package-level accessibility functions the names the screens call them by, on an
 * AccessibilityHelper instance or as static companion calls. The companion functions accept a null
 * context and then answer false or do nothing. Functions that share a target, such as the alphabet
 * filter and filter label builders, return the same string.
 */
package com.lansano.otpublishers.headless.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.fragment.app.FragmentActivity

/**
 * The accessibility functions of AccessibilityHelper.kt under the names the screens call them by,
 * as AccessibilityHelper.x(...) or on an AccessibilityHelper(). A missing context means
 * accessibility off.
 */
class AccessibilityHelper {
    /**
     * Takes a non-null context only; the companion version below is the null-tolerant one.
     */
    fun getAccessibilityManager(context: Context): AccessibilityManager? =
        com.lansano.otpublishers.headless.accessibility.getAccessibilityManager(context)

    companion object {
        // A null context gives null without calling the package function.
        fun getAccessibilityManager(context: Context?): AccessibilityManager? =
            context?.let { com.lansano.otpublishers.headless.accessibility.getAccessibilityManager(it) }

        /** A screen reader or other accessibility service is on. */
        @JvmStatic
        fun isAccessibilityActive(context: Context?): Boolean = getAccessibilityManager(context) != null

        // The null check comes first, so a missing context reads as off.
        @JvmStatic
        fun isAccessibilityEnabled(context: Context?): Boolean =
            context != null && com.lansano.otpublishers.headless.accessibility.isAccessibilityEnabled(context)

        @JvmStatic
        fun isTouchExplorationEnabled(context: Context?): Boolean =
            context != null && com.lansano.otpublishers.headless.accessibility.isTouchExplorationEnabled(context)

        // A screen reader counts as on exactly when touch exploration is on.
        @JvmStatic
        fun isScreenReaderEnabled(context: Context?): Boolean = isTouchExplorationEnabled(context)

        // Answered by isAmazonTv; a null context gives false.
        @JvmStatic
        fun isFireTv(context: Context?): Boolean = context != null && isAmazonTv(context)

        // Any context that is not a FragmentActivity, including an Application context, gives
        // false.
        @JvmStatic
        fun isFireTvWithAccessibility(context: Context?): Boolean =
            context is FragmentActivity && isAmazonTvAccessibilityEnabled(context)

        // Delegates to announceWithShortDelay.
        @JvmStatic
        fun announce(context: Context, text: String) = announceWithShortDelay(context, text)

        @JvmStatic
        fun announceDelayed(context: Context?, text: String) {
            // With no context, nothing is announced.
            if (context != null) com.lansano.otpublishers.headless.accessibility.announceDelayed(context, text)
        }

        // Delegates to announceFromActivity with the fragment's activity.
        @JvmStatic
        fun announceDelayedFromFragment(activity: FragmentActivity, text: String) = announceFromActivity(activity, text)

        // Gives the same string as getAlphabetFilterDescription for the same arguments; both call
        // getAlphabetFilterAriaLabel.
        @JvmStatic
        fun buildAlphabetFilterLabel(
            ariaLabel: String, buttonLabel: String, isSelected: Boolean, isFocused: Boolean,
            isAccessibilityOn: Boolean, selectedText: String
        ): String = getAlphabetFilterAriaLabel(ariaLabel, buttonLabel, isSelected, isFocused, isAccessibilityOn, selectedText)

        @JvmStatic
        fun getAlphabetFilterDescription(
            ariaLabel: String, buttonLabel: String, isSelected: Boolean, isFocused: Boolean,
            isAccessibilityOn: Boolean, selectedText: String
        ): String = getAlphabetFilterAriaLabel(ariaLabel, buttonLabel, isSelected, isFocused, isAccessibilityOn, selectedText)

        // Gives the same string as getFilterDescription for the same arguments; both call
        // getAriaLabelWithSelection.
        @JvmStatic
        fun buildAriaLabel(
            ariaLabel: String, isSelected: Boolean, isFocused: Boolean, isAccessibilityOn: Boolean, selectedText: String
        ): String = getAriaLabelWithSelection(ariaLabel, isSelected, isFocused, isAccessibilityOn, selectedText)

        @JvmStatic
        fun getFilterDescription(
            ariaLabel: String, isSelected: Boolean, isFocused: Boolean, isAccessibilityOn: Boolean, selectedText: String
        ): String = getAriaLabelWithSelection(ariaLabel, isSelected, isFocused, isAccessibilityOn, selectedText)
    }
}
