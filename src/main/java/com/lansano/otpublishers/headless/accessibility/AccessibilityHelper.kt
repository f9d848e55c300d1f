package com.lansano.otpublishers.headless.accessibility

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import androidx.fragment.app.FragmentActivity

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * Returns the system [AccessibilityManager] when accessibility is enabled, otherwise null.
 */
fun getAccessibilityManager(context: Context): AccessibilityManager? {
    // The cast is unchecked, so a missing service throws here instead of returning null; callers
    // treat null as "accessibility off", not "unavailable".
    val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    if (manager.isEnabled) {
        return manager
    }
    return null
}

/**
 * Fills the <X> and <Y> placeholders of [alphabetFilterAriaLabel] with the first and last
 * characters of [buttonLabel], prefixed with [selectedText] when all flags are set.
 */
fun getAlphabetFilterAriaLabel(
    alphabetFilterAriaLabel: String,
    buttonLabel: String,
    isSelected: Boolean,
    isFocused: Boolean,
    isAccessibilityOn: Boolean,
    selectedText: String
): String {
    // first() and last() throw on an empty buttonLabel; a one-character label fills both
    // placeholders with the same character.
    val label = alphabetFilterAriaLabel
        .replace("<X>", buttonLabel.first().toString())
        .replace("<Y>", buttonLabel.last().toString())
    // The selected prefix needs all three flags, so an unfocused selected button reads only the
    // plain label.
    return if (isSelected && isFocused && isAccessibilityOn) "$selectedText. $label" else label
}

/**
 * Returns [ariaLabel], prefixed with [selectedText] when all flags are set.
 */
fun getAriaLabelWithSelection(
    ariaLabel: String,
    isSelected: Boolean,
    isFocused: Boolean,
    isAccessibilityOn: Boolean,
    selectedText: String
): String {
    return if (isSelected && isFocused && isAccessibilityOn) "$selectedText. $ariaLabel" else ariaLabel
}

/**
 * Announces [text] to the screen reader after a 500 ms delay.
 */
fun announceDelayed(context: Context, text: String) {
    val manager = getAccessibilityManager(context)
    // The isEnabled recheck repeats what getAccessibilityManager already ensured at call time; the
    // posted block does not check it again when it runs.
    if (manager != null && manager.isEnabled) {
        // Posting to the main looper lets callers on any thread announce; the delay lets the event
        // land after the screen reader finishes its focus speech.
        Handler(Looper.getMainLooper()).postDelayed({
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            event.text.add(text)
            event.contentDescription = text
            manager.sendAccessibilityEvent(event)
        }, 500L)
    }
}

/**
 * Announces [text] to the screen reader after a 500 ms delay, for use from an activity.
 */
fun announceFromActivity(context: FragmentActivity, text: String) {
    val manager = getAccessibilityManager(context)
    if (manager != null && manager.isEnabled) {
        Handler(Looper.getMainLooper()).postDelayed({
            // Unlike announceDelayed, no contentDescription is set, so only the event text carries
            // the message.
            val event = AccessibilityEvent.obtain()
            event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            event.text.add(text)
            manager.sendAccessibilityEvent(event)
        }, 500L)
    }
}

/**
 * True when accessibility is enabled on an Amazon TV device.
 */
fun isAmazonTvAccessibilityEnabled(context: FragmentActivity): Boolean {
    // This is the counterpart of isAccessibilityEnabled: a given context makes at most one of the
    // two true.
    return getAccessibilityManager(context) != null && isAmazonTv(context)
}

/**
 * Announces [text] to the screen reader after a 100 ms delay.
 */
fun announceWithShortDelay(context: Context, text: String) {
    val manager = getAccessibilityManager(context)
    if (manager != null && manager.isEnabled) {
        // The 100 ms variant suits announcements that must follow a user action closely; timing is
        // the only difference from announceDelayed.
        Handler(Looper.getMainLooper()).postDelayed({
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            event.text.add(text)
            event.contentDescription = text
            manager.sendAccessibilityEvent(event)
        }, 100L)
    }
}

/**
 * True when accessibility is enabled and the device is not an Amazon TV.
 */
fun isAccessibilityEnabled(context: Context): Boolean {
    val enabled = getAccessibilityManager(context) != null && !isAmazonTv(context)
    OTLogger.log("otSDKAccessibilityLog", 4, "Accessibility enabled = $enabled")
    return enabled
}

/**
 * True when the device runs in TV mode and is made by Amazon.
 */
fun isAmazonTv(context: Context): Boolean {
    // Both conditions are required, so a non-Amazon TV or an Amazon tablet returns false.
    return (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType ==
        Configuration.UI_MODE_TYPE_TELEVISION &&
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
}

/**
 * True when accessibility and touch exploration are both enabled.
 */
fun isTouchExplorationEnabled(context: Context): Boolean {
    // The safe cast makes a missing service yield false here, unlike getAccessibilityManager.
    val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
    return manager != null && manager.isEnabled && manager.isTouchExplorationEnabled
}
