package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import u0.N_2

/**
 * Describes the second toggle to accessibility services as a checkbox.
 */

internal class SecondCheckBoxAccessibilityDelegate(
    private val host: ConsentToggleFragment,
) : androidx.core.view.a_2() {
    override fun g(host: View, info: N_2) {
        super.g(host, info)
        info.h1(true)
        // Reads the checkbox on every call, so the reported state follows the current toggle. The
        // !! throws if the checkbox is not bound yet.
        val isPending = !this.host.secondCheckBox!!.isChecked
        info.i1(isPending)
        info.j1("android.widget.CheckBox")
    }
}
