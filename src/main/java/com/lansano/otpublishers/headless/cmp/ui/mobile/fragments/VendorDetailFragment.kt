/*
 * Shows one IAB vendor's details in a bottom sheet and lets the user change that vendor's consent
 * and legitimate-interest choices. onCreateView loads themed UI settings and screen text and
 * inflates the layout. It then wires the listeners and calls bindVendorData, which fetches the
 * vendor JSON from the SDK by the "vendorId" argument, fills names, links, lifespan, retention and
 * the category lists through bindVendorSections, and may start an asynchronous disclosure request.
 * onResume sets both switches from the vendor's stored status; switch changes are written back to
 * the SDK, and switch clicks are reported to the registered OTEventListener. View references,
 * vendorDetails and fontUtils only exist after onCreateView, and a non-null fontUtils is what lets
 * the switch-color and dialog-layout calls run.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Event.OTEvent
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.NetworkRequestUtils
import com.lansano.otpublishers.headless.Internal.Network.VendorDisclosureApi
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.Helper.TypefaceHelper
import com.lansano.otpublishers.headless.UI.UIProperty.BackButtonUiProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DetailProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DetailPropertyMerger
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIConfigLoader
import com.lansano.otpublishers.headless.UI.UIProperty.UIPropertyReader
import com.lansano.otpublishers.headless.UI.adapter.DataDeclarationAdapter
import com.lansano.otpublishers.headless.UI.fragment.VendorListCallback
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.UI.mobiledatautils.RoleAccessibilityDelegate
import com.lansano.otpublishers.headless.UI.viewmodel.VendorListViewModel
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.PreferenceCenterDataMapper
import com.lansano.otpublishers.headless.cmp.api.VendorDisclosureResponseCallback
import com.lansano.otpublishers.headless.cmp.ui.OtTextStyler
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDetailData
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.VendorPurposeAdapter
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Implements View.OnClickListener itself, so the back arrow and both policy links share one
 * onClick dispatcher keyed by view id.
 */
class VendorDetailFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Captured from the fragment's context at the start of onCreateView. Used as the context for
     * every RecyclerView layout manager built in bindVendorSections.
     */
    var fragmentContext: Context? = null
    /**
     * Source of vendor details and the sink for consent updates. onCreate builds one from the
     * activity only when nothing was assigned beforehand.
     */
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null
    /**
     * Vendor JSON fetched in bindVendorData. Until then it is null, and onResume skips toggle
     * setup; bindVendorSections reads its category arrays.
     */
    var vendorDetails: JSONObject? = null
    lateinit var vendorsName: TextView
    lateinit var policyURLTextView: TextView
    lateinit var liPolicyURLTextView: TextView
    lateinit var purposeTitle: TextView
    lateinit var declarationTitle: TextView
    lateinit var retentionTitle: TextView
    lateinit var featureTitle: TextView
    lateinit var spPurposeTitle: TextView
    lateinit var spFeatureTitle: TextView
    lateinit var consentSwitchTitle: TextView
    lateinit var legIntSwitchTitle: TextView
    lateinit var cookieLifespanLabel: TextView
    lateinit var vdConsentToggle: SwitchCompat
    lateinit var vdLIToggle: SwitchCompat
    lateinit var disclosureRv: RecyclerView
    lateinit var purposeRv: RecyclerView
    lateinit var declarationRv: RecyclerView
    lateinit var liPurposeRv: RecyclerView
    lateinit var featureRv: RecyclerView
    lateinit var spFeatureRv: RecyclerView
    lateinit var spPurposeRv: RecyclerView
    lateinit var vendorDetailHeader: RelativeLayout
    lateinit var vendorDetailContent: RelativeLayout
    lateinit var vdLinearLyt: LinearLayout
    lateinit var domainsRv: RecyclerView
    lateinit var consentView: View
    lateinit var listView: View
    /**
     * Set in bindVendorData from the vendor's "urls.privacy" entry, or "" when "urls" is empty.
     * onClick opens it when the first policy link is tapped.
     */
    var privacyPolicyUrl: String? = null
    /**
     * Set like privacyPolicyUrl but from "urls.legIntClaim". onClick opens it for the
     * legitimate-interest link.
     */
    var legIntClaimUrl: String? = null
    /**
     * Copied from the "vendorId" argument during binding. Both switch handlers and both click
     * events use it, falling back to "" while it is null.
     */
    var vendorId: String? = null
    /**
     * When set, its fragment's VendorListViewModel is told each time this sheet is closed by the
     * back arrow or back key.
     */
    var vendorListCallback: VendorListCallback? = null
    /**
     * Raw summary description color, set in bindVendorSections. The data declaration list falls
     * back to "#000000" when it is null or empty.
     */
    var summaryDescriptionColor: String? = null
    /**
     * The three toggle colors are copied from detailProperty in setListeners. Thumb-on is applied
     * when a switch is checked and thumb-off when it is unchecked.
     */
    var toggleThumbColorOn: String? = null
    var toggleThumbColorOff: String? = null
    var toggleTrackColor: String? = null
    /**
     * The merged detail styling taken from vendorDetailData in onCreateView. bindVendorData and
     * applyTextProperty read their fonts, colors and texts from it.
     */
    var detailProperty: DetailProperty? = null
    var otConfiguration: OTConfiguration? = null
    /**
     * Read in onCreateView. A null value makes both policy links underlined, while a non-null
     * value underlines them only if isLinkUnderlined is true.
     */
    var backButtonUiProperty: BackButtonUiProperty? = null
    /**
     * Assigned in onCreateView before any binding. Every switch-color and dialog-layout call is
     * wrapped in fontUtils?.let, so those calls are skipped while it is null, even though they go
     * through FontUtils' static methods.
     */
    var fontUtils: FontUtils? = null
    /**
     * Receives the OTEvent objects from the switch clicks. When it is null, each send is logged at
     * level 6 instead.
     */
    var eventListener: OTEventListener? = null
    lateinit var otPoweredByLogo: TextView
    /**
     * Screen text and styling from PreferenceCenterDataMapper. If it is null, onCreateView returns
     * no view.
     */
    var vendorDetailData: VendorDetailData? = null
    /**
     * Only read here: its name color, link accessibility role and powered-by property are
     * optional. When it is null, those steps fall back to the detail styling or to null inputs.
     */
    var pcData: PcData? = null
    lateinit var disclosureLyt: RelativeLayout
    lateinit var scrollablePurposes: LinearLayout
    /**
     * Captured once the dialog is first shown. onConfigurationChanged reuses it to re-apply the
     * dialog layout.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog
    lateinit var vendorDetailBack: ImageView
    lateinit var cookieLifespanValue: TextView
    lateinit var cookieLifespanDesc: TextView
    lateinit var disclosureLabel: TextView
    lateinit var liPurposeTitle: TextView
    lateinit var standardRetentionDetail: TextView
    lateinit var domainUsedTitle: TextView

    /**
     * Reports a click on the consent switch. The stored choice itself is written by
     * onConsentCheckedChanged.
     */
    private fun onConsentClick(v: View) {
        // The event carries the vendor id and the switch state after the click: 1 if it is now
        // checked, 0 if not.
        val event = OTEvent(15)
        event.id = vendorId.orEmpty()
        event.status = if (vdConsentToggle.isChecked) 1 else 0
        eventListener?.onEvent(event)
            ?: OTLogger.log(
                "OneTrust",
                6,
                "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
            )
        // The same event object is sent a second time, now with its type set to "iab". A listener
        // therefore receives two calls for one click, and both calls share this mutable instance.
        event.type = "iab"
        eventListener?.onEvent(event)
            ?: OTLogger.log(
                "OneTrust",
                6,
                "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
            )
    }

    /**
     * Persists the consent choice for this IAB vendor and recolors the switch thumb. Setting
     * isChecked programmatically, as onResume does, also runs this handler when the state actually
     * changes.
     */
    private fun onConsentCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        otPublishersHeadlessSDK?.updateVendorConsent("iab", vendorId.orEmpty(), isChecked)
        if (isChecked) {
            fontUtils?.let {
                FontUtils.setSwitchColors(requireContext(), vdConsentToggle, toggleTrackColor, toggleThumbColorOn)
            }
        } else {
            fontUtils?.let {
                FontUtils.setSwitchColors(requireContext(), vdConsentToggle, toggleTrackColor, toggleThumbColorOff)
            }
        }
    }

    /**
     * Closes the sheet on the back key, because the sheet is made non-cancelable when it is shown.
     */
    private fun onBackKeyPressed(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // A back press produces a down event and an up event; acting only on ACTION_UP dismisses
        // the sheet and notifies the list once per press.
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
            vendorListCallback?.let {
                (it.fragment.viewModelLazy.value as VendorListViewModel).onVendorDetailsDismissed()
            }
        }
        // Returning false leaves the key event unconsumed for any further dialog key handling,
        // including the up event handled above.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes, so fields assigned by the
        // caller (SDK, listener, callback, configuration) survive a rotation.
        retainInstance = true

        // Builds an SDK instance only when none was provided and an activity is attached. Without
        // either, the SDK calls in this fragment are skipped through their safe-call operators.
        if (otPublishersHeadlessSDK == null && activity != null) {
            otPublishersHeadlessSDK = OTPublishersHeadlessSDK(requireActivity())
        }

        MobileDataUtils.registerBackPressHandler(
            this@VendorDetailFragment,
            activity,
            "OT_VENDOR_DETAILS"
        )
    }

    private fun onLegIntClick(v: View) {
        val event = OTEvent(16)
        event.id = vendorId.orEmpty()
        event.status = if (vdLIToggle.isChecked) 1 else 0
        eventListener?.onEvent(event)
            ?: OTLogger.log(
                "OneTrust",
                6,
                "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks."
            )
    }

    private fun onLegIntCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        otPublishersHeadlessSDK?.updateVendorLegitInterest("iab", vendorId.orEmpty(), isChecked)
        if (isChecked) {
            fontUtils?.let {
                FontUtils.setSwitchColors(requireContext(), vdLIToggle, toggleTrackColor, toggleThumbColorOn)
            }
        } else {
            fontUtils?.let {
                FontUtils.setSwitchColors(requireContext(), vdLIToggle, toggleTrackColor, toggleThumbColorOff)
            }
        }
    }

    /**
     * Adds a show listener to the default dialog, because styling, cancelability and key handling
     * need the shown BottomSheetDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialog -> onBottomSheetShown(dialog) }
        return dialog
    }

    private fun onBottomSheetShown(dialog: DialogInterface) {
        // The cast holds because BottomSheetDialogFragment's default dialog is a
        // BottomSheetDialog. The reference is kept for onConfigurationChanged.
        bottomSheetDialog = dialog as BottomSheetDialog
        fontUtils?.let {
            FontUtils.setDialogLayout(activity, bottomSheetDialog)
        }
        // Outside taps and the default back handling no longer close the sheet, so closing goes
        // through the back arrow or the key listener below.
        bottomSheetDialog.setCancelable(false)
        // The title is the vendor's "name" field, or "" when the field is missing (optString). It
        // is set only once vendorDetails has been loaded.
        vendorDetails?.let { bottomSheetDialog.setTitle(it.optString("name")) }
        bottomSheetDialog.setOnKeyListener { dialog, keyCode, event ->
            onBackKeyPressed(dialog, keyCode, event)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored so that layout managers created later in bindVendorSections use the same context
        // as the inflated view.
        fragmentContext = context
        // The theme mode selects which UI configuration both the property reader setup and
        // PreferenceCenterDataMapper load.
        val themeMode = FontUtils.getThemeMode(
            requireContext(),
            otConfiguration
        )

        val uiPropertyReader = UIPropertyReader(requireContext())
        UIConfigLoader(themeMode, requireContext())
        backButtonUiProperty = uiPropertyReader.getBackButtonUiProperty()

        // Stored detail styling is merged with the screen's own detail property and the
        // back-button property. The merged result replaces vendorDetailData.detailProperty before
        // detailProperty is copied from it.
        val storedDetailProperty = uiPropertyReader.getDetailProperty()
        val handler = PreferenceCenterDataMapper(
            themeMode,
            requireContext()
        )
        vendorDetailData = handler.getVendorDetailData()

        vendorDetailData?.let {
            it.detailProperty = DetailPropertyMerger.merge(
                storedDetailProperty,
                it.detailProperty,
                uiPropertyReader.getBackButtonUiProperty()
            )
        }
        // Without vendor detail data there is nothing to render, so the fragment shows no view at
        // all.
        val vendorData = vendorDetailData ?: return null
        detailProperty = vendorData.detailProperty

        val themedContext = requireContext()
        // When CommonUtils says to use the SDK theme, the inflater is cloned with OTSdkTheme so
        // the layout's themed attributes resolve against it; otherwise the host theme applies.
        val view = if (CommonUtils.shouldUseOTTheme(themedContext))
            inflater.cloneInContext(ContextThemeWrapper(themedContext, R.style.OTSdkTheme))
                .inflate(
                    R.layout.ot_vendor_details_fragment,
                    container,
                    false
                )
        else
            inflater.inflate(
                R.layout.ot_vendor_details_fragment,
                container,
                false
            )

        vendorsName = view.findViewById(R.id.VD_vendor_name)
        policyURLTextView = view.findViewById(R.id.VD_vendors_privacy_notice)
        liPolicyURLTextView = view.findViewById(R.id.VD_vendors_li_privacy_notice)
        vendorDetailHeader = view.findViewById(R.id.vendor_detail_header)
        vendorDetailContent = view.findViewById(R.id.vendor_detail_RL)
        val pageTitle: TextView = view.findViewById(R.id.VD_page_title)
        vendorDetailBack = view.findViewById(R.id.vendor_detail_back)
        vdConsentToggle = view.findViewById(R.id.VD_consent_switch)
        vdLIToggle = view.findViewById(R.id.VD_LI_switch)
        vdLinearLyt = view.findViewById(R.id.vd_linearLyt)
        consentSwitchTitle = view.findViewById(R.id.VD_consent_title)
        legIntSwitchTitle = view.findViewById(R.id.VD_LISwitch_title)
        consentView = view.findViewById(R.id.name_view)
        listView = view.findViewById(R.id.consent_title_view)
        purposeRv = view.findViewById(R.id.vd_purpose_rv)
        declarationRv = view.findViewById(R.id.vd_declaration_rv)
        liPurposeRv = view.findViewById(R.id.vd_liPurpose_rv)
        featureRv = view.findViewById(R.id.vd_feature_rv)
        spFeatureRv = view.findViewById(R.id.vd_spFeature_rv)
        spPurposeRv = view.findViewById(R.id.vd_SpPurpose_rv)
        purposeTitle = view.findViewById(R.id.VD_purpose_title)
        declarationTitle = view.findViewById(R.id.VD_declaration_title)
        retentionTitle = view.findViewById(R.id.VD_retention_title)
        standardRetentionDetail = view.findViewById(R.id.VD_standard_retention_title)
        liPurposeTitle = view.findViewById(R.id.VD_LIPurpose_title)
        featureTitle = view.findViewById(R.id.VD_Feature_title)
        spFeatureTitle = view.findViewById(R.id.VD_SpFeature_title)
        spPurposeTitle = view.findViewById(R.id.VD_SpPurpose_title)
        cookieLifespanLabel = view.findViewById(R.id.VD_lifespan_label)
        cookieLifespanValue = view.findViewById(R.id.VD_lifespan_value)
        cookieLifespanDesc = view.findViewById(R.id.VD_lifespan_desc)
        disclosureLyt = view.findViewById(R.id.disclosure_RL)
        disclosureLabel = view.findViewById(R.id.VD_disclosure_title)
        disclosureRv = view.findViewById(R.id.VD_disclosure_rv)
        scrollablePurposes = view.findViewById(R.id.scrollable_content)
        otPoweredByLogo = view.findViewById(R.id.view_powered_by_logo)
        domainUsedTitle = view.findViewById(R.id.VD_domain_used_title)
        domainsRv = view.findViewById(R.id.VD_domains_rv)
        // Applies the "VendorDetail" screen configuration to the freshly inflated view tree before
        // any vendor data is bound.
        OtTextStyler.applyScreenConfig(
            "VendorDetail",
            vendorData.screenConfig,
            view
        )
        // Created before setListeners and bindVendorData so the fontUtils-guarded color calls in
        // the switch handlers and onResume are not skipped.
        fontUtils = FontUtils()
        setListeners()

        // A failure while binding (a JSON error, a bad color or number string) is logged at level
        // 6 and the partly bound view is still returned. Every step after the failing one stays
        // unbound.
        try {
            bindVendorData()
        } catch (e: Exception) {
            ErrorLogHelper.log(
                "Rendering Vendor detail UI with OT data failed - ",
                e,
                6,
                "VendorDetail"
            )
        }
        return view
    }

    /**
     * Fills the header, links, lifespan, disclosure, retention and category lists from
     * detailProperty, vendorDetailData and the SDK's vendor JSON. Styling runs first, then
     * content, and the powered-by logo is set last. Any JSONException or parse error propagates to
     * onCreateView.
     */
    @Throws(JSONException::class)
    fun bindVendorData() {
        detailProperty?.let {
            applyTextProperty(vendorsName, it.titleTextProperty)
            // A non-empty name color from the preference center property overrides the title color
            // just applied. For example, "#1A1A1A" replaces whatever titleTextProperty set.
            pcData?.pcProperty?.nameTextProperty?.textColor?.run {
                if (isNotEmpty()) {
                    vendorsName.setTextColor(Color.parseColor(this))
                }
            }
            applyTextProperty(consentSwitchTitle, it.consentTitleTextProperty)
            applyTextProperty(legIntSwitchTitle, it.legitInterestTitleTextProperty)
            // Both policy links share the privacy notice link style; their texts are replaced
            // later with privacyNoticeText and legIntClaimText.
            it.privacyNoticeLinkProperty.linkTextProperty.run {
                applyTextProperty(policyURLTextView, this)
                applyTextProperty(liPolicyURLTextView, this)
            }
            // All section headings share one summary title style. Their visibility is decided
            // separately in bindVendorSections and the retention block.
            it.detailsSummaryTitleTextProperty.run {
                applyTextProperty(purposeTitle, this)
                applyTextProperty(declarationTitle, this)
                applyTextProperty(retentionTitle, this)
                applyTextProperty(liPurposeTitle, this)
                applyTextProperty(spPurposeTitle, this)
                applyTextProperty(spFeatureTitle, this)
                applyTextProperty(featureTitle, this)
                applyTextProperty(cookieLifespanLabel, this)
                applyTextProperty(disclosureLabel, this)
                applyTextProperty(domainUsedTitle, this)
            }

            // Lifespan value, lifespan description and standard retention share the summary
            // description style.
            it.detailsSummaryDescriptionTextProperty.run {
                applyTextProperty(cookieLifespanValue, this)
                applyTextProperty(cookieLifespanDesc, this)
                applyTextProperty(standardRetentionDetail, this)
            }
            it.backgroundColor.run {
                val background = this
                val color = it.backButtonProperty.color
                // OR-ing UNDERLINE_TEXT_FLAG keeps any existing paint flags. Because the flag is
                // only ever added here, binding again cannot remove an underline.
                backButtonUiProperty?.run {
                    if (this.isLinkUnderlined) {
                        policyURLTextView.paintFlags = policyURLTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                        liPolicyURLTextView.paintFlags = liPolicyURLTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    }
                } ?: run {
                    // With no back-button UI property, both links are underlined by default.
                    policyURLTextView.paintFlags = policyURLTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    liPolicyURLTextView.paintFlags = liPolicyURLTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
                // One non-empty background color is parsed four times and applied to the header,
                // content, scroll area and inner layout. An unparseable string throws out of
                // bindVendorData.
                if (!background.isNullOrEmpty()) {
                    vendorDetailContent.setBackgroundColor(Color.parseColor(background))
                    vendorDetailHeader.setBackgroundColor(Color.parseColor(background))
                    scrollablePurposes.setBackgroundColor(Color.parseColor(background))
                    vdLinearLyt.setBackgroundColor(Color.parseColor(background))
                }

                // SRC_IN tints the back arrow's drawable with the configured color while keeping
                // its shape.
                if (color != null && color.isNotEmpty()) {
                    vendorDetailBack.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
                }
            }
        }
        // The switches get their titles as content descriptions. Both become null when
        // detailProperty is null.
        vdConsentToggle.contentDescription = detailProperty?.consentTitleTextProperty?.text
        vdLIToggle.contentDescription = detailProperty?.legitInterestTitleTextProperty?.text
        policyURLTextView.text = vendorDetailData?.privacyNoticeText
        liPolicyURLTextView.text = vendorDetailData?.legIntClaimText

        // Both policy links get the same role description for accessibility services, or a null
        // role when pcData supplies none.
        val linkRoleDescription = pcData?.pcProperty?.linkAccessibilityProperty?.getRoleDescription()
        ViewCompat.setAccessibilityDelegate(
            policyURLTextView,
            RoleAccessibilityDelegate(linkRoleDescription)
        )
        ViewCompat.setAccessibilityDelegate(
            liPolicyURLTextView,
            RoleAccessibilityDelegate(linkRoleDescription)
        )
        vendorDetailBack.contentDescription = detailProperty?.backButtonProperty?.getContentDescription()
        // Without arguments, no vendor is loaded: vendorDetails stays null, and only the styling
        // above and the powered-by logo are applied.
        if (arguments != null) {
            val vendorIdArgument = arguments?.getString("vendorId")
            vendorId = vendorIdArgument
            // The SDK is asked for the IAB vendor with this id. A missing argument becomes "", and
            // a null result skips the whole content block.
            vendorDetails =
                otPublishersHeadlessSDK?.getVendorDetails("iab", vendorIdArgument.orEmpty())
            // getString throws when "name" is missing, which aborts all remaining binding,
            // including the category lists.
            vendorDetails?.let { jsonObj ->
                val vname = jsonObj.getString("name")
                val vRetention = vendorDetails?.optJSONObject("dataRetention")
                vendorsName.text = vname
                ViewCompat.setAccessibilityHeading(vendorsName, true)
                // With accessibility enabled and a non-empty name, both switches get descriptions
                // that include the vendor name.
                if (!vname.isNullOrEmpty() &&
                    MobileDataUtils.isAccessibilityEnabled(requireContext())
                ) {
                    MobileDataUtils.setSwitchDescription(
                        requireContext(),
                        vname,
                        vdLinearLyt,
                        R.id.VD_consent_switch
                    )

                    MobileDataUtils.setSwitchDescription(
                        requireContext(),
                        vname,
                        vdLinearLyt,
                        R.id.VD_LI_switch
                    )
                }

                // "urls.privacy" becomes the policy URL. An empty or missing "urls" object gives
                // "", which hides the privacy link below.
                privacyPolicyUrl = if (!JsonUtils.isEmptyObject(vendorDetails?.optJSONObject("urls"))) {
                    vendorDetails?.optJSONObject("urls")?.optString("privacy") ?: ""
                } else ""

                if (CommonUtils.isNullOrEmpty(privacyPolicyUrl)) {
                    policyURLTextView.visibility = View.GONE
                }

                // The legitimate-interest claim URL is derived the same way. A non-empty value
                // makes its link visible; otherwise the link keeps the visibility set in the
                // layout.
                legIntClaimUrl = if (!JsonUtils.isEmptyObject(vendorDetails?.optJSONObject("urls"))) {
                    vendorDetails?.optJSONObject("urls")?.optString("legIntClaim") ?: ""
                } else ""

                if (!CommonUtils.isNullOrEmpty(legIntClaimUrl)) {
                    liPolicyURLTextView.visibility = View.VISIBLE
                }

                // Appends a colon to the label, so "Lifespan" becomes "Lifespan:". A null label
                // formats as "null:".
                cookieLifespanLabel.text = String.format("%s:", vendorDetailData?.lifespanLabel)
                cookieLifespanDesc.text = vendorDetailData?.lifespanDescription
                vendorDetails?.let { jsonObject ->
                    vendorDetailData?.let {
                        // A missing "cookieMaxAgeSeconds" reads as 0 through optLong. The number
                        // is formatted together with vendorDetailData's labels.
                        cookieLifespanValue.text = CmpConsentHelper.formatLifespan(
                            jsonObject.optLong("cookieMaxAgeSeconds"),
                            it
                        )
                    }
                }
                val disclosureSource = vendorDetails
                // The disclosure section is only pursued when the vendor JSON has a
                // "deviceStorageDisclosureUrl" key; otherwise the whole disclosure layout is
                // hidden.
                if (disclosureSource != null && disclosureSource.has("deviceStorageDisclosureUrl")) {
                    disclosureLabel.visibility = View.GONE
                    disclosureLabel.text = String.format("%s:", vendorDetailData?.disclosureLabel)
                    ViewCompat.setAccessibilityHeading(disclosureLabel, true)
                    val disclosureUrl =
                        vendorDetails?.getString("deviceStorageDisclosureUrl")
                    // The purpose list for vendor details is read from the active profile's
                    // preferences. An absent or empty value yields an empty object, while
                    // malformed JSON throws a JSONException here.
                    resolveProfilePrefs(
                        requireContext()
                    ).getString("OT_CMP_PURPOSE_LIST_FOR_VENDOR_DETAILS", "").let {
                        var mainPurposeObject = JSONObject()
                        mainPurposeObject = if (it.isNullOrEmpty()) {
                            JSONObject()
                        } else {
                            JSONObject(it)
                        }

                        var purposesObj = JSONObject()
                        // Only the "purposes" object is passed on to the disclosure callback.
                        // Without that key the callback gets an empty JSONObject.
                        if (mainPurposeObject.has("purposes")) {
                            purposesObj =
                                mainPurposeObject.getJSONObject("purposes")
                        }

                        // A present but empty URL skips the request, so the disclosure list stays
                        // unfilled.
                        if (!disclosureUrl.isNullOrEmpty()) {
                            val disclosureCallback =
                                VendorDisclosureCallback(this@VendorDetailFragment, purposesObj)
                            requestVendorDisclosure(
                                requireContext(),
                                disclosureUrl,
                                disclosureCallback
                            )
                        }
                    }
                } else {
                    disclosureLyt.visibility = View.GONE
                }
                // The category lists are bound before retention, and the vendor's "dataRetention"
                // object, possibly null, is passed on for the per-purpose retention values.
                bindVendorSections(vRetention)
                vendorDetailData?.let { vt ->
                    if (vt.showDataRetention) {
                        retentionTitle.text = vt.retentionTitle
                        ViewCompat.setAccessibilityHeading(retentionTitle, true)
                        // Standard retention is shown only when the retention section is enabled
                        // and "dataRetention.stdRetention" exists and is non-empty.
                        if (vRetention != null && vRetention.has("stdRetention") && !CommonUtils.isNullOrEmpty(
                                vRetention.getString("stdRetention")
                            )
                        ) {
                            val stdRetention = vRetention.getString("stdRetention")
                            // toInt throws NumberFormatException on a non-numeric value, which
                            // ends binding. A negative value such as "-1" leaves both retention
                            // views at their layout visibility.
                            if (!CommonUtils.isNullOrEmpty(stdRetention) && stdRetention.toInt() >= 0) {
                                standardRetentionDetail.visibility = View.VISIBLE
                                retentionTitle.visibility = View.VISIBLE

                                // For example, label "Standard retention", value "365" and
                                // daysLabel "days" give "Standard retention (365 days)".
                                standardRetentionDetail.text =
                                    "${vendorDetailData?.standardRetentionLabel} (" + stdRetention + " " + vendorDetailData?.daysLabel + ")"
                            }
                        }
                    }
                }
            }
        }
        // Runs only if no exception was thrown above, so a binding failure leaves the logo unset.
        OtTextStyler.setPoweredByLogo(otPoweredByLogo, otConfiguration, pcData?.pcProperty)
    }

    /**
     * Fetches the vendor's device-storage disclosure asynchronously. enqueue returns immediately,
     * and the response goes to VendorDisclosureResponseCallback, which is given the disclosure
     * callback built in bindVendorData.
     */
    private fun requestVendorDisclosure(
        requestContext: Context,
        disclosureUrl: String,
        disclosureCallback: VendorDisclosureCallback
    ) {
        // The request setup reads these values, but the disclosure call does not send them
        val sharedPreferences = resolveProfilePrefs(requestContext)
        // The SDK parameters come from the context passed in, not from fragment fields, so this
        // method only needs a context.
        val params = CommonUtils.getSDKParams(requestContext)
        sharedPreferences.getString("OTT_BLOBLOCATION", "")!!
        sharedPreferences.getString("OTT_DOMAIN", "")!!
        sharedPreferences.getString("OTT_LANG_CODE", "")!!
        CmpConsentHelper.readConfig(requestContext)
        NetworkRequestUtils.getSDKVersion(
            requestContext.getString(R.string.ot_sdk_version_name),
            params
        )
        params.getOTCountryCode()
        params.getOTRegionCode()
        sharedPreferences.getString("OT_CMP_OT_CONSENT_STR", "")
        val gppString = sharedPreferences.getString("IABGPP_2_String", "")
        // The TCF string is read only when no GPP string is stored.
        if (gppString.isNullOrEmpty()) {
            sharedPreferences.getString("IABTCF_TCString", "")
        }
        sharedPreferences.getString("IABGPP_HDR_GppString", "")
        sharedPreferences.getString("IABTCF_AddtlConsent", "")
        val otProfileSyncParams = params.getOtProfileSyncParams()
        if (otProfileSyncParams != null) {
            if (!otProfileSyncParams.getSyncProfileAuth().isNullOrEmpty()) {
                otProfileSyncParams.getSyncProfileAuth()
            }
            if (!otProfileSyncParams.getIdentifier().isNullOrEmpty()) {
                otProfileSyncParams.getIdentifier()
            }
            if (!otProfileSyncParams.getIdentifierType().isNullOrEmpty()) {
                otProfileSyncParams.getIdentifierType()
            }
        }
        val syncProfile = otProfileSyncParams?.getSyncProfile()
        // parseBoolean is true only for "true" in any letter case. Missing sync params, an empty
        // syncProfile, or a value such as "yes" all lead to this info-level log.
        if (otProfileSyncParams == null || syncProfile.isNullOrEmpty() ||
            !java.lang.Boolean.parseBoolean(otProfileSyncParams.getSyncProfile())
        ) {
            OTLogger.log(
                "NetworkRequestHandler",
                4,
                "OT Profile Sync params not set, sending syncProfile false."
            )
        }
        val ucPurposeFlowEnabled = params.getUCPurposeFlowEnabled()
        if (ucPurposeFlowEnabled != null && ucPurposeFlowEnabled.isNotEmpty()) {
            java.lang.Boolean.parseBoolean(params.getUCPurposeFlowEnabled())
        }
        resolveProfilePrefs(requestContext).getBoolean("OT_CMP_ADD_RENAME_HEADER", false)

        // A one-slot array is handed to the response callback together with the disclosure
        // callback.
        val jsonObjects = arrayOfNulls<JSONObject>(1)
        // Logged at level 3 before the Retrofit client is built. The scalars converter means the
        // response body is handled as plain text, and a new OkHttpClient is built for each call.
        OTLogger.log("OTCMP", 3, "IAB Vendor Disclosure API called ")
        // The base URL is a setting; disclosureUrl is handed to the API method, which builds the
        // request from it.
        Retrofit.Builder()
            .baseUrl(requestContext.getString(R.string.ot_vendor_disclosure_base_url))
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(OkHttpClient.Builder().build())
            .build()
            .create(VendorDisclosureApi::class.java)
            .getVendorDisclosure(disclosureUrl)
            .enqueue(VendorDisclosureResponseCallback(jsonObjects, disclosureCallback))
    }

    /**
     * Shows up to six category lists in a fixed order: purposes, legitimate-interest purposes,
     * features, special features, special purposes and data declarations. Each heading and list is
     * made visible only when its array is non-empty.
     */
    @Throws(JSONException::class)
    fun bindVendorSections(dataRetention: JSONObject?) {
        // An empty or missing description color falls back to "#000000" for the purpose-style
        // adapters. For example, textColor "" gives black, while "#555555" is used as is.
        val color = if (detailProperty?.detailsSummaryDescriptionTextProperty?.textColor.isNullOrEmpty().not())
            detailProperty?.detailsSummaryDescriptionTextProperty?.textColor
        else "#000000"
        // The raw value is kept separately because the data declaration adapter applies its own
        // fallback.
        summaryDescriptionColor = detailProperty?.detailsSummaryDescriptionTextProperty?.textColor
        // getJSONArray throws when the key is missing. That ends this method and skips every later
        // category, and the error reaches onCreateView's catch.
        val purposeLength = vendorDetails?.getJSONArray("purposes")?.length() ?: 0
        if (purposeLength > 0) {
            purposeTitle.visibility = View.VISIBLE
            vendorDetailData?.purposesTitle?.let {
                purposeTitle.text = it
                ViewCompat.setAccessibilityHeading(purposeTitle, true)
            }
            purposeRv.visibility = View.VISIBLE
            // Each list gets a vertical LinearLayoutManager, and nested scrolling is turned off so
            // the list scrolls with the surrounding content.
            purposeRv.layoutManager = LinearLayoutManager(fragmentContext)
            purposeRv.isNestedScrollingEnabled = false
            // Regular purposes receive the retention "purposes" object, when present, and the days
            // label, so each row can show a retention value.
            purposeRv.adapter = vendorDetails?.getJSONArray("purposes")?.let {
                VendorPurposeAdapter(
                    it, color.orEmpty(), detailProperty, otConfiguration,
                    dataRetention?.let { retention ->
                        if (retention.has("purposes"))
                            retention.getJSONObject("purposes")
                        else null
                    },
                    vendorDetailData?.daysLabel.orEmpty()
                )
            }
        }

        // Legitimate-interest purposes get no retention data or days label: both are passed as
        // null.
        val legIntLength = vendorDetails?.getJSONArray("legIntPurposes")?.length() ?: 0
        if (legIntLength > 0) {
            liPurposeTitle.visibility = View.VISIBLE
            vendorDetailData?.legIntPurposesTitle?.let {
                liPurposeTitle.text = it
                ViewCompat.setAccessibilityHeading(liPurposeTitle, true)
            }
            liPurposeRv.visibility = View.VISIBLE
            liPurposeRv.layoutManager = LinearLayoutManager(fragmentContext)
            liPurposeRv.isNestedScrollingEnabled = false
            // The adapter is built from the same array again, with the shared fallback color.
            liPurposeRv.adapter = vendorDetails?.getJSONArray("legIntPurposes")?.let {
                VendorPurposeAdapter(
                    it, color.orEmpty(), detailProperty, otConfiguration,
                    null, null
                )
            }
        }

        // Features are listed without retention information.
        val featuresLength = vendorDetails?.getJSONArray("features")?.length() ?: 0
        if (featuresLength > 0) {
            featureTitle.visibility = View.VISIBLE
            vendorDetailData?.featuresTitle?.let {
                featureTitle.text = it
                ViewCompat.setAccessibilityHeading(featureTitle, true)
            }
            featureRv.visibility = View.VISIBLE
            featureRv.layoutManager = LinearLayoutManager(fragmentContext)
            featureRv.isNestedScrollingEnabled = false
            featureRv.adapter = vendorDetails?.getJSONArray("features")?.let { it ->
                VendorPurposeAdapter(it, color.orEmpty(), detailProperty, otConfiguration, null, null)
            }
        }

        // Special features are also listed without retention information.
        val spFeatureLength = vendorDetails?.getJSONArray("specialFeatures")?.length() ?: 0
        if (spFeatureLength > 0) {
            spFeatureTitle.visibility = View.VISIBLE
            vendorDetailData?.specialFeaturesTitle?.let {
                spFeatureTitle.text = it
                ViewCompat.setAccessibilityHeading(spFeatureTitle, true)
            }
            spFeatureRv.visibility = View.VISIBLE
            spFeatureRv.layoutManager = LinearLayoutManager(fragmentContext)
            spFeatureRv.isNestedScrollingEnabled = false
            spFeatureRv.adapter = vendorDetails?.getJSONArray("specialFeatures")?.let {
                VendorPurposeAdapter(
                    it, color.orEmpty(), detailProperty, otConfiguration,
                    null, null
                )
            }
        }

        // Special purposes, like regular purposes, receive retention data, here from the
        // "specialPurposes" object inside dataRetention.
        val spPurposeLength = vendorDetails?.getJSONArray("specialPurposes")?.length() ?: 0
        if (spPurposeLength > 0) {
            spPurposeTitle.visibility = View.VISIBLE
            vendorDetailData?.specialPurposesTitle?.let {
                spPurposeTitle.text = it
                ViewCompat.setAccessibilityHeading(spPurposeTitle, true)
            }
            spPurposeRv.visibility = View.VISIBLE
            spPurposeRv.layoutManager = LinearLayoutManager(fragmentContext)
            spPurposeRv.isNestedScrollingEnabled = false
            // A retention object without "specialPurposes" passes null, so the rows show no
            // retention.
            spPurposeRv.adapter = vendorDetails?.getJSONArray("specialPurposes")?.let { it ->
                VendorPurposeAdapter(
                    it, color.orEmpty(), detailProperty, otConfiguration,
                    dataRetention?.let { retention ->
                        if (retention.has("specialPurposes"))
                            retention.getJSONObject("specialPurposes")
                        else null
                    },
                    vendorDetailData?.daysLabel.orEmpty()
                )
            }
        }

        // Data declarations use a separate adapter. Unlike the other lists, their heading text is
        // assigned directly, even when dataDeclarationTitle is null.
        val dataDeclarationLength =
            vendorDetails?.getJSONArray("dataDeclaration")?.length() ?: 0
        if (dataDeclarationLength > 0) {
            declarationTitle.text = vendorDetailData?.dataDeclarationTitle
            declarationTitle.visibility = View.VISIBLE
            ViewCompat.setAccessibilityHeading(declarationTitle, true)
            declarationRv.visibility = View.VISIBLE
            declarationRv.layoutManager = LinearLayoutManager(fragmentContext)
            // The color falls back to "#000000" when summaryDescriptionColor is null or empty.
            declarationRv.adapter =
                vendorDetails?.getJSONArray("dataDeclaration")?.let {
                    DataDeclarationAdapter(
                        it,
                        summaryDescriptionColor?.takeIf { color -> color.isNotEmpty() } ?: "#000000",
                        detailProperty, otConfiguration, null, null
                    )
                }
            // Here nested scrolling is disabled after the adapter is set; for the other lists it
            // happens before.
            declarationRv.isNestedScrollingEnabled = false
        }
    }

    // Switches to the active profile's preferences when multi-profile support is enabled
    private fun resolveProfilePrefs(context: Context): SharedPreferences {
        // The default CMP preferences file supplies both the fallback result and the active
        // profile id.
        val sharedPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            Context.MODE_PRIVATE
        )
        // Each branch that sets multiProfileEnabled also assigns the matching profile preferences,
        // which is what makes the non-null assertions in the return safe.
        var cmpProfilePreferences: SharedPreferences? = null
        var profilePreferences: SharedPreferences? = null
        var multiProfileEnabled = false
        // In CMP mode an enabled multi-profile flag selects DualSharedPreferences for the active
        // profile; outside CMP mode it selects DualSharedPreferences.
        if (CmpConsentHelper.cmpEnabled && MultiProfileHelper.isMultiProfileEnabled(
                false,
                OTDefaultPreferences(
                    context,
                    if (CmpConsentHelper.cmpEnabled) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER",
                    Context.MODE_PRIVATE
                ).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            // A missing active profile id is read as "" and logged before the profile-backed
            // preferences are built.
            val activeProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
            cmpProfilePreferences = DualSharedPreferences(context, sharedPreferences, activeProfileId)
            multiProfileEnabled = true
        } else if (MultiProfileHelper.isMultiProfileEnabled(
                false,
                OTDefaultPreferences(
                    context,
                    if (CmpConsentHelper.cmpEnabled) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER",
                    Context.MODE_PRIVATE
                ).getPreferences(),
                "OT_ENABLE_MULTI_PROFILE"
            )
        ) {
            // This branch is taken only when CMP mode is off and the multi-profile flag is on. It
            // builds DualSharedPreferences from the same default file and profile id.
            val activeProfileId = sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            profilePreferences = DualSharedPreferences(context, sharedPreferences, activeProfileId)
            multiProfileEnabled = true
        }
        // For example, CMP on with multi-profile on returns the CMP profile preferences, and
        // multi-profile off returns the plain default file in either mode.
        return if (CmpConsentHelper.cmpEnabled && multiProfileEnabled) {
            cmpProfilePreferences!!
        } else if (multiProfileEnabled) {
            profilePreferences!!
        } else {
            sharedPreferences
        }
    }

    /**
     * Applies one TextProperty to a view: text, color, typeface, size and alignment. It is public
     * and has no checks on the view, so callers must pass initialized views.
     */
    fun applyTextProperty(textView: TextView, textProperty: TextProperty) {
        textView.text = textProperty.text
        // The color is applied only when non-empty. Color.parseColor throws
        // IllegalArgumentException for an unparseable string such as "blue1", which ends the
        // caller's binding.
        textProperty.textColor.run {
            if (!isNullOrEmpty()) {
                textView.setTextColor(Color.parseColor(textProperty.textColor))
            }
        }

        // The typeface is resolved in priority order: the configured typeface map looked up by
        // fontName, then a system family by fontFamily with the resolved style, then only the
        // style on the view's current typeface.
        val fontFamily: String? = textProperty.fontProperty.fontName
        val otTypeface: Typeface? =
            if (!CommonUtils.isNullOrEmpty(fontFamily)) otConfiguration?.getOtTypeFaceMap(fontFamily) else null
        // A typeface from the map is used as it is, so fontTextStyle is ignored in that case.
        if (otTypeface != null) {
            textView.typeface = otTypeface
        } else {
            // The text style is resolved against the view and the configured style string before
            // one of the two fallbacks uses it.
            val style = FontProperty.resolveStyle(
                textView, textProperty.fontProperty.fontTextStyle
            )
            if (CommonUtils.isNullOrEmpty(
                    textProperty.fontProperty.fontFamily
                ).not()
            ) {
                textView.typeface = Typeface.create(
                    textProperty.fontProperty.fontFamily, style
                )
            } else {

                // With no family name, only the style is applied, so the view keeps its inflated
                // font family.
                TypefaceHelper.applyTypefaceStyle(
                    textView, style
                )
            }
        }
        // A non-empty size string is parsed as a float and, through TextView.textSize, applied in
        // sp; "14" gives 14sp. A non-numeric string throws NumberFormatException.
        textProperty.fontProperty.fontSize.takeIf {
            it?.isNotEmpty() == true
        }?.let {
            textView.textSize = it.toFloat()
        }
        // Alignment is applied last, whatever path the typeface took.
        FontUtils.setTextAlignment(
            textView, textProperty.textAlignment
        )
    }

    /**
     * Must run after the views are found and after detailProperty is set, because it reads the
     * toggle colors from detailProperty.
     */
    fun setListeners() {
        policyURLTextView.setOnClickListener(this)
        liPolicyURLTextView.setOnClickListener(this)
        vendorDetailBack.setOnClickListener(this)

        // The colors are copied into fields so the switch handlers and onResume can use them
        // without detailProperty.
        toggleTrackColor = detailProperty?.toggleTrackColor
        toggleThumbColorOn = detailProperty?.toggleThumbColorOn
        toggleThumbColorOff = detailProperty?.toggleThumbColorOff
        // The change listeners are attached before onResume sets the initial checked states. Those
        // programmatic changes therefore also write to the SDK and recolor the thumbs.
        vdConsentToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            onConsentCheckedChanged(buttonView, isChecked)
        }
        vdLIToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            onLegIntCheckedChanged(buttonView, isChecked)
        }
        // A user tap fires both the checked-change listener, which persists the choice, and this
        // click listener, which reports the event.
        vdConsentToggle.setOnClickListener { v -> onConsentClick(v) }
        vdLIToggle.setOnClickListener { v -> onLegIntClick(v) }
    }

    /**
     * Dispatches by view id: the back arrow closes the sheet, and each policy link opens the URL
     * stored for it during binding.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.vendor_detail_back -> {
                // The sheet is dismissed before the vendor list's view model is told that vendor
                // details were closed, matching the back-key path.
                dismiss()
                vendorListCallback?.let {
                    (it.fragment.viewModelLazy.value as VendorListViewModel).onVendorDetailsDismissed()
                }
            }

            // Before binding, the URL is null and the tap does nothing.
            R.id.VD_vendors_privacy_notice -> privacyPolicyUrl?.let {
                CommonUtils.openUrl(requireContext(), it)
            }

            R.id.VD_vendors_li_privacy_notice -> legIntClaimUrl?.let {
                CommonUtils.openUrl(
                    requireContext(),
                    it
                )
            }
        }
    }

    /**
     * Syncs both switches with the vendor's stored consent and legitimate-interest status each
     * time the sheet resumes.
     */
    override fun onResume() {
        super.onResume()

        // Nothing happens until bindVendorData has loaded vendorDetails.
        vendorDetails?.let {
            try {
                // Both statuses are read before either switch is touched. A missing
                // "consentStatus" or "legIntStatus" throws, so neither switch is updated and the
                // error is logged.
                it.getInt("consentStatus").let { consentStatus ->
                    val legIntStatus = vendorDetails?.getInt("legIntStatus")
                    // Status 1 checks the switch and 0 unchecks it. Any other value, for example
                    // -1, hides the switch, its title and its divider view.
                    when (consentStatus) {
                        1 -> {
                            // If this changes the checked state, onConsentCheckedChanged runs and
                            // writes the same value back to the SDK.
                            vdConsentToggle.isChecked = true
                            fontUtils?.let {
                                FontUtils.setSwitchColors(
                                    requireContext(),
                                    vdConsentToggle,
                                    toggleTrackColor, toggleThumbColorOn
                                )
                            }
                        }

                        0 -> {
                            vdConsentToggle.isChecked = false
                            fontUtils?.let {
                                FontUtils.setSwitchColors(
                                    requireContext(),
                                    vdConsentToggle,
                                    toggleTrackColor, toggleThumbColorOff
                                )
                            }
                        }

                        else -> {
                            // Hiding instead of setting a state means no checked-change callback
                            // fires for this vendor's consent switch.
                            vdConsentToggle.visibility = View.GONE
                            consentSwitchTitle.visibility = View.GONE
                            consentView.visibility = View.GONE
                        }
                    }
                    // The legitimate-interest status follows the same 1, 0 or hide rule on its own
                    // switch, title and divider view.
                    when (legIntStatus) {
                        1 -> {
                            vdLIToggle.isChecked = true
                            fontUtils?.let {
                                FontUtils.setSwitchColors(
                                    requireContext(),
                                    vdLIToggle,
                                    toggleTrackColor, toggleThumbColorOn
                                )
                            }
                        }

                        0 -> {
                            vdLIToggle.isChecked = false
                            fontUtils?.let {
                                FontUtils.setSwitchColors(
                                    requireContext(),
                                    vdLIToggle,
                                    toggleTrackColor, toggleThumbColorOff
                                )
                            }
                        }

                        else -> {
                            vdLIToggle.visibility = View.GONE
                            legIntSwitchTitle.visibility = View.GONE
                            listView.visibility = View.GONE
                        }
                    }
                }
            } catch (e: Exception) {

                // The error is logged at level 6 under the "VendorDetail" tag, and the switches
                // keep whatever state they had.
                ErrorLogHelper.log(
                    e,
                    StringBuilder("error while setting toggle values"),
                    6,
                    "VendorDetail"
                )
            }
        }
    }

    /**
     * Re-applies the bottom sheet layout after a configuration change such as rotation, using the
     * dialog captured when the sheet was first shown.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fontUtils?.let {
            FontUtils.setDialogLayout(activity, bottomSheetDialog)
        }
    }
}
