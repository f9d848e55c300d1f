package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.widget.CheckBox
import androidx.fragment.app.Fragment

/** A TV consent detail whose consent is a pair of boxes, the first for on and the second for off (OnOffConsentFragment). */
abstract class ConsentToggleFragment : Fragment() {
    /**
     * Read by the accessibility delegates on each call, so state is never cached.
     */
    abstract val firstCheckBox: CheckBox?
    abstract val secondCheckBox: CheckBox?
}
