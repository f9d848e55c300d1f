package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

/** An accessibility click on the banner's Accept All: button code 11, "Banner - Allow All", as its remote key. */
internal class AcceptAllAccessibilityDelegate(owner: BannerTVFragment) :
    AccessibilityClickDelegate({ owner.focusListener?.handleButtonClick(11) })
