package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View

class ConsentCheckboxAccessibilityDelegateCompat(private val fragment: ConsentFragment) :
    androidx.core.view.a_2() {

    /**
     * Reports the host as a checkable CheckBox whose checked state is the inverse of the consent
     * checkbox.
     */
    override  fun g(host: View, info: u0.N_2) {
        super.g(host, info)
        info.h1(true)
        // Throws if consentCheckbox is null when the node info is built.
        info.i1(!fragment.consentCheckbox!!.isChecked)
        info.j1("android.widget.CheckBox")
    }
}
