package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import org.json.JSONObject

/**
 * The TV vendor list's details of a Google vendor (vendorDetails): its name, its privacy notice and
 * its consent, which a change records in the vendor list until the consent is saved.
 */
class GoogleVendorDetailFragment : Fragment() {
    var vendorListFragment: VendorListTvFragment? = null
    var sdk: OTPublishersHeadlessSDK? = null
    var vendorDetails: JSONObject? = null
    var eventListener: OTEventListener? = null
    private var consentCheckBox: CheckBox? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ot_tv_consent_detail, container, false)
        // Without vendorDetails the screen shows blank text and an unchecked box.
        val vendor = vendorDetails ?: JSONObject()
        view.findViewById<TextView>(R.id.ot_tv_detail_name).text = vendor.optString("name")
        // The policy URL is shown as plain text.
        view.findViewById<TextView>(R.id.ot_tv_detail_description).text = vendor.optString("policyUrl")
        consentCheckBox = view.findViewById<CheckBox>(R.id.ot_tv_detail_consent).apply {
            isChecked = vendor.optInt("consentStatus") == 1
            // The box has already flipped when the click listener runs, so isChecked is the new
            // choice. Without the SDK nothing is recorded.
            setOnClickListener { sdk?.updateVendorConsent("google", vendor.optString("id"), isChecked) }
        }
        return view
    }

    /** Focus goes to the vendor's consent. */
    fun resetFocus() {
        // Does nothing before the view is made.
        consentCheckBox?.requestFocus()
    }

    companion object {
        @JvmField
        var pcUiProperty: PcProperty? = null
    }
}
