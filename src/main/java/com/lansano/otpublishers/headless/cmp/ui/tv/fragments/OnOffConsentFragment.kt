package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Internal.Helper.SdkListConsentHelper
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.UIProperty.CmpUiConfig
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import org.json.JSONObject

/**
 * The TV SDK list's details of one SDK (sdkDetails, an entry of its group's firstPartyCookies):
 * its name, its group and its consent, which a change records in the SDK until it is saved. The
 * consent is one box, or an on/off pair when the preference center names the two states
 * (uiConfig's activeText and inActiveText). An always-active SDK (toggleStatus 2) cannot be switched.
 */
class OnOffConsentFragment : ConsentToggleFragment() {
    var sdkListFragment: AlphabetFilterFragment? = null
    var sdkDetails: JSONObject? = null
    var eventListener: OTEventListener? = null
    var headlessSdk: OTPublishersHeadlessSDK? = null
    var fragmentContext: Context? = null
    lateinit var consentCheckBox: CheckBox
    lateinit var onCheckBox: CheckBox
    lateinit var offCheckBox: CheckBox

    /** One box rather than an on/off pair. */
    val isOnOffMode: Boolean
        get() = uiConfig?.activeText.isNullOrEmpty() || uiConfig?.inActiveText.isNullOrEmpty()

    /**
     * Nullable in type only: reading either before onCreateView throws, as the boxes are lateinit.
     */
    override val firstCheckBox: CheckBox? get() = onCheckBox
    override val secondCheckBox: CheckBox? get() = offCheckBox

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentContext = context
        val view = inflater.inflate(R.layout.ot_tv_consent_detail, container, false)
        consentCheckBox = view.findViewById(R.id.ot_tv_detail_consent)
        onCheckBox = view.findViewById(R.id.ot_tv_detail_on)
        offCheckBox = view.findViewById(R.id.ot_tv_detail_off)
        val sdk = sdkDetails ?: JSONObject()
        view.findViewById<TextView>(R.id.ot_tv_detail_name).text = sdk.optString("name")
        view.findViewById<TextView>(R.id.ot_tv_detail_description).text = sdk.optString("description")
        // Without the SDK the SDK shows as not consented.
        val given = headlessSdk?.let { SdkListConsentHelper.isConsented(it, sdk.optString("sdkId")) } ?: false
        // Only toggleStatus 2 locks the boxes; a missing key reads as 0 and stays switchable.
        val switchable = sdk.optInt("toggleStatus") != 2
        if (isOnOffMode) {
            consentCheckBox.isChecked = given
            consentCheckBox.isEnabled = switchable
            // The click has already flipped the box, so isChecked is the new choice.
            consentCheckBox.setOnClickListener { updateConsent(consentCheckBox.isChecked) }
        } else {
            consentCheckBox.visibility = View.GONE
            onCheckBox.text = uiConfig?.activeText
            offCheckBox.text = uiConfig?.inActiveText
            listOf(onCheckBox to true, offCheckBox to false).forEach { (box, state) ->
                box.visibility = View.VISIBLE
                // Exactly one of the pair starts checked.
                box.isChecked = given == state
                box.isEnabled = switchable
                box.setOnClickListener {
                    updateConsent(state)
                    // Both are set after every click. A click on the checked box first unchecks it
                    // and this checks it again, so one of the two always stays checked.
                    onCheckBox.isChecked = state
                    offCheckBox.isChecked = !state
                }
            }
        }
        consentCheckBox.accessibilityDelegate = OnOffCheckBoxAccessibilityDelegate(this)
        onCheckBox.accessibilityDelegate = OnOffCheckBoxAccessibilityDelegate(this)
        // The single box and the on box share one delegate type; the off box has its own.
        offCheckBox.accessibilityDelegate = OffCheckBoxAccessibilityDelegate(this)
        return view
    }

    /** Records the SDK's consent in the SDK (sent when the consent is saved). */
    fun updateConsent(consented: Boolean) {
        // Without sdkDetails or the SDK nothing is recorded.
        headlessSdk?.updateSDKConsentStatus(sdkDetails?.optString("sdkId") ?: return, consented)
    }

    /** Gives focus back to the consent, where it was when the list took it. */
    fun restoreLastFocus() {
        (if (isOnOffMode) consentCheckBox else onCheckBox).requestFocus()
    }

    companion object {
        @JvmField
        var pcProperty: PcProperty? = null

        @JvmField
        var uiConfig: CmpUiConfig? = null
    }
}
