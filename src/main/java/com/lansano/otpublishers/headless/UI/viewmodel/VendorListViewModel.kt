package com.lansano.otpublishers.headless.UI.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The vendor list's state: whether a vendor's detail sheet is open over it. */
class VendorListViewModel : ViewModel() {
    /**
     * Starts false: no detail sheet is open when the list first shows.
     */
    private val vendorDetailsShown = MutableLiveData(false)

    /**
     * A read-only view; only the two methods below change it.
     */
    val isVendorDetailsShown: LiveData<Boolean> get() = vendorDetailsShown

    fun onVendorDetailsShown() {
        // LiveData.setValue must be called on the main thread.
        vendorDetailsShown.value = true
    }

    fun onVendorDetailsDismissed() {
        vendorDetailsShown.value = false
    }
}
