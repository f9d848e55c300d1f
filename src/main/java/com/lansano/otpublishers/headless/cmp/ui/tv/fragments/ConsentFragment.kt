/*
 * Renders the details pane for whichever of groupDetails or vendorDetails is set, preferring the
 * group, and turns key presses on its rows, links and buttons into consent changes, QR codes or
 * navigation. onCreateView finds the views and wires listeners, then render hides every optional
 * control and shows those the item calls for. The consent and legitimate-interest boxes record a
 * change only while a touched flag is set, which toggle sets and render clears. Consent changes go
 * to the SDK and are broadcast as events; keys the pane does not use go back to actionListener.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.OTEvent
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.cmp.PreferenceCenterDataMapper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.SubGroupTvAdapter
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils
import org.json.JSONObject

/**
 * The details pane of the TV screens: a group of the preference center (groupDetails: its name,
 * description, consent and legitimate-interest boxes or "always active", its subgroups) or, without
 * a group, an IAB vendor of the vendor list (vendorDetails: its name, boxes and links, the links
 * shown as a QR code). A group's SDK list link opens the TV SDK list. A box changes the SDK's pending consent, which the screen's Confirm saves.
 */
class ConsentFragment : Fragment(), SubGroupTvAdapter.ActionListener {
    /**
     * Without sdk, a group stops after its partners button and box changes are not applied.
     */
    var sdk: OTPublishersHeadlessSDK? = null
    var eventListener: OTEventListener? = null
    /**
     * Read at each render; groupDetails wins when both are set.
     */
    var groupDetails: JSONObject? = null
    var vendorDetails: JSONObject? = null
    var pcDataModel: PcData? = null
    /**
     * Receives the key codes the pane passes on, and leads to the consent dialog that opens the
     * SDK list.
     */
    var actionListener: TvPreferenceCenterFragment? = null
    /**
     * When set, key action 22 is consumed and calls its scrollToLastFocused; when null, that key
     * goes unhandled.
     */
    var vendorListFragment: VendorListTvFragment? = null

    /** The styling of the screen that opened the details; one for all instances (companion). */
    var pcUiProperty: PcProperty?
        get() = Companion.pcUiProperty
        set(value) {
            // Writing through any instance changes what every instance reads.
            Companion.pcUiProperty = value
        }

    /**
     * Set in onCreateView; reading them earlier throws.
     */
    lateinit var consentCheckbox: CheckBox
    lateinit var legIntCheckbox: CheckBox

    /** Set when the user, not the binding, changes a box, so that only such changes are recorded. */
    var consentTouched = false
    /**
     * Both flags stay set after a user change until the next render clears them.
     */
    var legIntTouched = false

    /**
     * Loaded once, on the first render that finds it null; a caller may set it beforehand.
     */
    var vendorDetailData: VendorDetailData? = null

    private lateinit var root: View
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var alwaysActive: TextView
    private lateinit var consentRow: View
    private lateinit var consentLabel: TextView
    private lateinit var legIntRow: View
    private lateinit var legIntLabel: TextView
    private lateinit var privacyLink: TextView
    private lateinit var legIntClaimLink: TextView
    private lateinit var vendorsButton: Button
    private lateinit var sdkListButton: Button
    private lateinit var qrCode: ImageView
    private lateinit var subGroups: RecyclerView
    /**
     * The last control that gained focus, buttons included, for restoreFocusOnResume.
     */
    private var lastFocused: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_ot_tv_consent, container, false)
        title = root.findViewById(R.id.tv_consent_title)
        description = root.findViewById(R.id.tv_consent_description)
        alwaysActive = root.findViewById(R.id.tv_consent_always_active)
        consentRow = root.findViewById(R.id.tv_consent_row)
        consentCheckbox = root.findViewById(R.id.tv_consent_checkbox)
        consentLabel = root.findViewById(R.id.tv_consent_label)
        legIntRow = root.findViewById(R.id.tv_li_row)
        legIntCheckbox = root.findViewById(R.id.tv_li_checkbox)
        legIntLabel = root.findViewById(R.id.tv_li_label)
        privacyLink = root.findViewById(R.id.tv_consent_privacy_link)
        legIntClaimLink = root.findViewById(R.id.tv_consent_li_claim_link)
        vendorsButton = root.findViewById(R.id.tv_consent_vendors_btn)
        sdkListButton = root.findViewById(R.id.tv_consent_sdk_list_btn)
        qrCode = root.findViewById(R.id.tv_consent_qr_code)
        subGroups = root.findViewById(R.id.tv_consent_subgroups)
        subGroups.layoutManager = LinearLayoutManager(requireContext())
        consentRow.accessibilityDelegate = ConsentCheckboxAccessibilityDelegate(this)
        legIntRow.accessibilityDelegate = LegIntCheckboxAccessibilityDelegate(this)
        privacyLink.accessibilityDelegate = PrivacyLinkAccessibilityDelegate(this)
        legIntClaimLink.accessibilityDelegate = LegIntClaimAccessibilityDelegate(this)
        // subGroups and qrCode get no key or focus listeners; only these six controls reach onKey
        // and onFocus.
        listOf(consentRow, legIntRow, privacyLink, legIntClaimLink, vendorsButton, sdkListButton).forEach { control ->
            control.setOnKeyListener { view, keyCode, event -> onKey(view, ButtonUIHelper.getKeyAction(keyCode, event)) }
            control.setOnFocusChangeListener { view, hasFocus -> onFocus(view, hasFocus) }
        }
        consentCheckbox.setOnCheckedChangeListener { _, isChecked -> if (consentTouched) onConsentChanged(isChecked, false) }
        legIntCheckbox.setOnCheckedChangeListener { _, isChecked -> if (legIntTouched) onConsentChanged(isChecked, true) }
        // render runs before the view is returned, while view is still null, so refreshDetails
        // would do nothing at this point.
        render()
        return root
    }

    /** Shows the details again, for a group or vendor given after the view was made. */
    fun refreshDetails() {
        // Before onCreateView has returned, view is null and the render it runs picks up the new
        // details.
        if (view != null) render()
    }

    private fun render() {
        // Cleared before showBox sets the boxes, so their listeners ignore that change.
        consentTouched = false
        legIntTouched = false
        val context = requireContext()
        if (vendorDetailData == null) vendorDetailData = PreferenceCenterDataMapper(22, context).getVendorDetailData()
        // Every optional control starts hidden so nothing from the previous item stays.
        listOf(alwaysActive, consentRow, legIntRow, privacyLink, legIntClaimLink, vendorsButton, sdkListButton, qrCode, subGroups)
            .forEach { it.visibility = View.GONE }
        val group = groupDetails
        // With neither item the pane keeps its old title and description, all optional controls
        // hidden, and its colours unchanged.
        val item = group ?: vendorDetails ?: return
        FontUtils.applyText(context, title, item.optString(if (group != null) "groupName" else "name"))
        // Vendors use the same "groupDescription" key; without it, optString gives an empty
        // description.
        FontUtils.setHtmlText(context, description, item.optString("groupDescription"))
        if (group != null) renderGroup(group) else renderVendor(item)
        applyColors()
    }

    private fun renderGroup(group: JSONObject) {
        // A partners-link group shows only a button named after it; alert notices show only title
        // and description.
        if (group.optBoolean("IS_PARTNERS_LINK")) {
            vendorsButton.text = group.optString("groupName")
            vendorsButton.visibility = View.VISIBLE
        }
        if (group.optBoolean("isAlertNotice") || group.optBoolean("IS_PARTNERS_LINK")) return
        val groupId = group.optString("groupId")
        val sdk = sdk ?: return
        // consentToggleStatus 2 replaces both boxes with the always-active text, from
        // pcDetailProperty when non-empty.
        if (group.optInt("consentToggleStatus") == 2) {
            alwaysActive.text = pcDataModel?.pcDetailProperty?.alwaysActiveLabel?.text?.takeIf { it.isNotEmpty() }
                ?: getString(R.string.ot_tv_always_active)
            alwaysActive.visibility = View.VISIBLE
        } else {
            showBox(consentRow, consentCheckbox, sdk.getPurposeConsentLocal(groupId) == 1)
            // A missing legIntStatus reads as -1 and hides the legitimate-interest row; 0 or more
            // shows it, checked from the SDK's local value.
            if (group.optInt("legIntStatus", -1) >= 0) showBox(legIntRow, legIntCheckbox, sdk.getPurposeLegitInterestLocal(groupId) == 1)
        }
        // The SDK list button needs at least one firstPartyCookies entry and showSDKListLink not
        // false; a missing flag counts as true.
        if ((group.optJSONArray("firstPartyCookies")?.length() ?: 0) > 0 && group.optBoolean("showSDKListLink", true)) {
            sdkListButton.text = pcDataModel?.pcUiProperty?.sdkListText?.takeIf { it.isNotEmpty() } ?: getString(R.string.ot_tv_sdk_list)
            sdkListButton.visibility = View.VISIBLE
        }
        val children = group.optJSONArray("children")
        val pcData = pcDataModel
        // Subgroups show only with non-empty children and pcDataModel set, as SubGroupTvAdapter
        // needs it.
        if (children != null && children.length() > 0 && pcData != null) {
            subGroups.adapter = SubGroupTvAdapter(children, requireActivity(), sdk, this, pcData)
            subGroups.visibility = View.VISIBLE
        }
    }

    private fun renderVendor(vendor: JSONObject) {
        showBox(consentRow, consentCheckbox, vendor.optInt("consentStatus") == 1)
        // Example: legIntStatus 0 shows the row unchecked, 1 checked, and a missing value hides
        // it.
        if (vendor.optInt("legIntStatus", -1) >= 0) showBox(legIntRow, legIntCheckbox, vendor.optInt("legIntStatus") == 1)
        val urls = vendor.optJSONObject("urls") ?: JSONObject()
        // Each link shows only with a URL, under the vendor detail text or a default string.
        showLink(privacyLink, urls.optString("privacy"), vendorDetailData?.vendorPolicyText, R.string.ot_tv_privacy_notice)
        showLink(legIntClaimLink, urls.optString("legIntClaim"), vendorDetailData?.legIntPolicyText, R.string.ot_tv_leg_int_claim)
    }

    private fun showBox(row: View, box: CheckBox, checked: Boolean) {
        box.isChecked = checked
        row.visibility = View.VISIBLE
        // The labels follow the box just set.
        updateLabels()
    }

    private fun showLink(link: TextView, url: String, text: String?, defaultText: Int) {
        if (url.isEmpty()) return
        link.text = text?.takeIf { it.isNotEmpty() } ?: getString(defaultText)
        link.visibility = View.VISIBLE
    }

    /** The boxes' words: the group's status (active or not), the legitimate-interest box's name. */
    private fun updateLabels() {
        val detail = pcDataModel?.pcDetailProperty
        // The consent label names the state, active or inactive, from pcDetailProperty when
        // non-empty, else from the string resources.
        consentLabel.text = if (consentCheckbox.isChecked) detail?.activeLabel?.takeIf { it.isNotEmpty() } ?: getString(R.string.ot_tv_active)
        else detail?.inactiveLabel?.takeIf { it.isNotEmpty() } ?: getString(R.string.ot_tv_inactive)
        legIntLabel.text = getString(R.string.ot_tv_legitimate_interest)
    }

    private fun applyColors() {
        // The background prefers pcDataModel's UI property, then the shared pcUiProperty, with
        // white as the fallback; text falls back to dark grey.
        val background = pcDataModel?.pcUiProperty?.backgroundColor ?: pcUiProperty?.backgroundColor
        root.setBackgroundColor(ColorParser.parseColorOrDefault(Color.WHITE, background))
        val textColor = pcUiProperty?.menuProperty?.unselectedTextColor
        listOf(title, description, alwaysActive, consentLabel, legIntLabel)
            .forEach { it.setTextColor(ColorParser.parseColorOrDefault(Color.DKGRAY, textColor)) }
    }

    /**
     * A group's box changes the group, its subgroups and their SDKs (always-active ones stay); a
     * vendor's box changes the vendor. The app hears of it as event 15 (consent) or 16
     * (legitimate interest).
     */
    private fun onConsentChanged(isChecked: Boolean, isLegInt: Boolean) {
        val sdk = sdk ?: return
        val group = groupDetails
        val id: String
        if (group != null) {
            id = group.optString("groupId")
            sdk.ucpHandler.updateConsent(group, isChecked, isLegInt)
            // Subgroup rows are rebound so they show what updateConsent did to them.
            subGroups.adapter?.notifyDataSetChanged()
        } else {
            id = vendorDetails?.optString("id").orEmpty()
            // Vendor changes always go to the "iab" vendor list.
            if (isLegInt) sdk.updateVendorLegitInterest("iab", id, isChecked) else sdk.updateVendorConsent("iab", id, isChecked)
        }
        updateLabels()
        FontUtils.broadcastEvent(OTEvent(if (isLegInt) 16 else 15).apply {
            this.id = id
            status = if (isChecked) 1 else 0
            type = if (group != null) "purpose" else "iab"
        }, eventListener)
    }

    /** Shows a link as a QR code of url under text: a TV cannot open it. */
    fun openLink(url: String?, text: String?) {
        // A null or empty URL leaves the QR code as it was.
        if (url.isNullOrEmpty()) return
        // The code is drawn into qrCode with the two colours given; contentDescription lets
        // accessibility services read the link's text.
        OTQRCodeUtils.displayQRCode(url, requireContext(), "#FFFFFF", "#000000", qrCode)
        qrCode.contentDescription = text
        qrCode.visibility = View.VISIBLE
    }

    private fun onKey(view: View, action: Int): Boolean {
        // Action 21 activates the focused control and is always consumed; other actions return
        // false so the system handles them.
        when (action) {
            21 -> when (view) {
                consentRow -> toggle(consentCheckbox, false)
                legIntRow -> toggle(legIntCheckbox, true)
                privacyLink -> openLink(vendorDetails?.optJSONObject("urls")?.optString("privacy"), privacyLink.text.toString())
                legIntClaimLink -> openLink(vendorDetails?.optJSONObject("urls")?.optString("legIntClaim"), legIntClaimLink.text.toString())
                // The partners button hands code 17 to actionListener rather than opening anything
                // here.
                vendorsButton -> actionListener?.handleButtonClickForBack(17)
                sdkListButton -> groupDetails?.let { openSdkList(it) }
            }
            // Left leads back to the list the details belong to.
            22 -> if (vendorListFragment != null) vendorListFragment?.scrollToLastFocused()
            else return false
            else -> return false
        }
        return true
    }

    /** The SDK list of the TV consent dialog, filtered to the group's SDKs. */
    private fun openSdkList(group: JSONObject) {
        // Nothing opens unless actionListener leads to a dialog.
        val dialog = actionListener?.actionListener ?: return
        // The SDK list's shared pcProperty is set from this pane's styling before the list is
        // shown, and the list is limited to the group's id.
        AlphabetFilterFragment.pcProperty = pcUiProperty
        dialog.currentScreen = 6
        AlphabetFilterFragment().apply {
            headlessSdk = sdk
            eventListener = this@ConsentFragment.eventListener
            tvConsentFragment = dialog
            selectedPurposes = arrayListOf(group.optString("groupId"))
        }.show(dialog.childFragmentManager, "OT_SDK_LIST")
    }

    private fun toggle(box: CheckBox, isLegInt: Boolean) {
        // The flag is set before the flip so the checked-change listener records it.
        if (isLegInt) legIntTouched = true else consentTouched = true
        box.isChecked = !box.isChecked
    }

    private fun onFocus(view: View, hasFocus: Boolean) {
        val menu = pcUiProperty?.menuProperty
        if (hasFocus) lastFocused = view
        // Buttons keep their own background; other controls take the focus colour, or, on losing
        // focus, no colour with transparent as the fallback.
        if (view is Button) return
        view.setBackgroundColor(ColorParser.parseColorOrDefault(Color.TRANSPARENT,
            if (hasFocus) menu?.focusBackgroundColor else null))
    }

    /** Focus on the first control of the details, once they show. */
    fun requestFocusOnResume() {
        // Controls are tried in this order; qrCode is never focused, and with none visible focus
        // stays where it is.
        listOf(consentRow, legIntRow, privacyLink, legIntClaimLink, vendorsButton, sdkListButton, subGroups)
            .firstOrNull { it.visibility == View.VISIBLE }?.requestFocus()
    }

    /** Focus back on the control that had it, else on the first. */
    fun restoreFocusOnResume() {
        // Falls back when nothing was focused, the control is hidden now, or it refuses focus.
        if (lastFocused?.visibility != View.VISIBLE || lastFocused?.requestFocus() != true) requestFocusOnResume()
    }

    override fun onItemToggled(position: Int, isChecked: Boolean, isOptOut: Boolean) {
        // Only the toggled subgroup row is rebound.
        subGroups.adapter?.notifyItemChanged(position)
    }

    /** Keys from the subgroup list: left to the screen's buttons, right or back to its group list. */
    override fun onFocusMoved(keyCode: Int) {
        actionListener?.handleButtonClickForBack(keyCode)
    }

    override fun onBackRequested() {
        // Back from the subgroup list goes to actionListener as code 24.
        actionListener?.handleButtonClickForBack(24)
    }

    companion object {
        /**
         * Lives as long as the class and is shared by every ConsentFragment.
         */
        var pcUiProperty: PcProperty? = null
    }
}
