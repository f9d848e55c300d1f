package com.lansano.otpublishers.headless.UI.fragment

import androidx.lifecycle.ViewModel

/** The vendor list a vendor detail sheet was opened from, told when the sheet closes. */
class VendorListCallback(val fragment: Host) {
    /** A vendor list screen and its view model (a VendorListViewModel). */
    interface Host {
        /**
         * Lazy, so the view model is made on first use rather than when the host is handed over.
         */
        val viewModelLazy: Lazy<ViewModel>
    }
}
