package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

/** An accessibility click on the banner's Manage Preferences opens the preference center, as its remote key does. */
internal class ManagePreferencesAccessibilityDelegate(owner: BannerTVFragment) :
    AccessibilityClickDelegate({ owner.focusListener?.loadPreferenceCenter(true) })
