/*
 * Shows a full-screen TV bottom sheet that lists vendors of the "iab" or "google" type, with
 * alphabet-range and purpose filters, action buttons and a detail pane for the chosen vendor.
 * onCreate picks the vendor consent preference store, using a per-profile wrapper when
 * multi-profile is on, and parses the filter UI properties from it. onCreateView then binds and
 * styles the views, decides whether the type tab is shown, and builds the adapter for
 * selectedVendorType. onViewCreated adds accessibility labels and delegates. The host has to call
 * the setters (SDK, vendor utils, listeners, type, purpose mode) before the view is created,
 * because both list setup methods do nothing while the SDK or vendor utils are null. Key presses
 * go through onKey and focus changes through onFocusChange, and the shared fields
 * selectedVendorType, alphabetFilters, selectedAlphabet, lastFocusedIndex and backPressed tie the
 * list, the filters and the detail fragments together.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.PolicyUtils
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.DualPreferencesEditor
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Internal.profile.ActiveProfileStore
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUiProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.ConsentUiParser
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.PreferenceCenterDataReader
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.GoogleVendorAdapter
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.IabVendorAdapter
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/** TV Vendor list fragment (IAB + Google). */
class VendorListTvFragment : BottomSheetDialogFragment(),
    View.OnKeyListener, OTVendorUtils.ItemListener, View.OnFocusChangeListener {

    /* -------------------------------------------------------
     *  Core views & state
     * ---------------------------------------------------- */
    var vendorPurposeMap: HashMap<String, String>? = HashMap()

    // main views
    lateinit var vendorListMainLayout: RelativeLayout
    /**
     * Takes the same background colour as the main layout, from the filter property's
     * backgroundColor.
     */
    lateinit var pcButtonLayout: LinearLayout
    /**
     * Its adapter is swapped between the iab and google adapters by setupIabVendorList and
     * setupGoogleVendorList; setHasFixedSize is set once in onCreateView.
     */
    lateinit var vendorList: RecyclerView
    lateinit var vendorListTitle: TextView

    // header
    lateinit var backButton: ImageView
    /**
     * Purpose filter, an ImageButton. isFilterActive treats it as active whenever vendorPurposeMap
     * is non-empty. setupGoogleVendorList hides it.
     */
    lateinit var filterButton: ImageButton

    // buttons
    lateinit var confirmButton: Button
    lateinit var acceptButton: Button
    lateinit var rejectButton: Button
    lateinit var closeButton: Button
    /**
     * Type switch. Its label always names the type that is not shown, and onCreateView shows it
     * only when OT_GOOGLE_VENDORS_ENABLED_STATE is true in the resolved preference store.
     */
    lateinit var buttonTab: Button

    // dividers
    lateinit var buttonDivider: View
    /**
     * Shown and hidden together with buttonTab.
     */
    lateinit var tabButtonDivider: View

    // close icon
    lateinit var closeIconButton: ImageButton
    /**
     * Follows the close icon's visibility and shows the icon's content description as visible
     * text.
     */
    lateinit var closeIconLabel: TextView

    // filters row
    lateinit var filterAfButton: Button
    /**
     * isFilterActive checks each alphabet button's text against the first letter of its range key
     * ("A", "G", "M", "S"), so these labels must start with that letter for the selected state to
     * register.
     */
    lateinit var filterGlButton: Button
    lateinit var filterMrButton: Button
    lateinit var filterSzButton: Button

    // focus redirectors
    lateinit var focusRedirectorRvItems: View
    /**
     * Made visible only when accessibility is active. When it gains focus, it scrolls to the row
     * at lastFocusedIndex and moves focus there.
     */
    lateinit var leftFocusRedirectorDetails: View
    /**
     * When it gains focus, it sets backPressed and hands focus to the open detail fragment. The
     * action buttons point their left focus here when accessibility is active.
     */
    lateinit var rightFocusRedirectorDetails: View
    /**
     * When it gains focus, it forwards focus to the alphabet button named by selectedAlphabet.
     */
    lateinit var filterFocusRedirector: View

    // detail fragments
    lateinit var vendorDetailFragment: ConsentFragment
    /**
     * Assigned in showVendorDetails each time a vendor opens. Code that uses it checks
     * isInitialized first, because it does not exist until a vendor of that type has been shown.
     */
    lateinit var googleVendorDetailFragment: GoogleVendorDetailFragment

    // context
    private lateinit var context: FragmentActivity

    // data / logic
    var otPublishersSdk: OTPublishersHeadlessSDK? = null
    /**
     * Passed to every detail fragment and to ButtonUIHelper.handleAction; it may stay null.
     */
    var uiEventHelper: OTEventListener? = null
    var tvDataUtils: TvDataUtils? = null
    /**
     * When set, onActionClick sends the allow, reject and confirm codes to this dialog instead of
     * calling ButtonUIHelper.handleAction.
     */
    var callback: TvConsentDialogFragment? = null

    // tv ui properties
    var pcUiProperty: PcProperty? = null
    /**
     * Parsed in onCreate from the preference center JSON and the stored vendor consent. It stays
     * null when that JSON is absent, and then every title, label and no-results text read from it
     * is null.
     */
    var filterUiProperty: PcUiProperty? = null

    // iab / google vendor utils & adapters
    var vendorUtils: OTVendorUtils? = null
    /**
     * Rebuilt by each setupIabVendorList call. Refresh and filter calls reach it only while
     * selectedVendorType is "iab".
     */
    var iabVendorAdapter: IabVendorAdapter? = null
    /**
     * Rebuilt by each setupGoogleVendorList call. Refresh and filter calls reach it only while
     * selectedVendorType is "google".
     */
    var googleVendorAdapter: GoogleVendorAdapter? = null

    // filtering
    var filterByPurpose: Boolean = false
    /**
     * Range keys such as "A_F" that are currently toggled on; several can be on at once. Created
     * empty in onCreate, emptied by resetFilters, and handed to the active adapter's
     * setFilterFlag.
     */
    var alphabetFilters: ArrayList<String>? = null
    /**
     * The range whose button gets focus when focus returns to the filter row. It starts as "A_F"
     * and toggleAlphabetFilter falls back to "A_F" when no range is left on.
     */
    var selectedAlphabet: String? = null

    // vendor type selection
    var selectedVendorType: String = "iab"

    // state flags
    var backPressed: Boolean = false
    /**
     * Adapter position of the last vendor passed to showVendorDetails. scrollToLastFocused uses it
     * to put focus back on that row.
     */
    var lastFocusedIndex = DEFAULT_FOCUS_INDEX

    /* -------------------------------------------------------
     * Fragment lifecycle overrides
     * ---------------------------------------------------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // context is assigned only when an activity is attached; without one the dialog is
        // dismissed instead.
        activity?.let { ctx -> context = ctx } ?: dismiss()

        // Init TV UI properties
        val pcTvUiProperties = PreferenceCenterDataReader.getPreferenceCenterData(context)
        pcUiProperty = pcTvUiProperties?.pcProperty

        // OT CMP user vendor data
        var tempPreferences: SharedPreferences? = null
        var multiProfileTemp = false

        val preferenceCenterJs: JSONObject? = PreferenceCenterDataReader.getPreferenceCenterJson(context)

        // Starts as the plain CMP default-user store. It is replaced by the per-profile wrapper
        // only when the block below sets multiProfileTemp.
        var cmpListPref: SharedPreferences =
            context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )

        // This is a single-pass block: the do/while(false) runs once, and break acts as an early
        // exit. When CMP is enabled and multi-profile is on, the dual-store wrapper is chosen and
        // the plain DualSharedPreferences branch below is skipped. Without the break, the second
        // check would overwrite tempPreferences with the single-store wrapper.
        do {
            if (CmpConsentHelper.isCmpEnabled) {
                val cmpPrefs = if (CmpConsentHelper.isCmpEnabled) {
                    OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                } else {
                    OTDefaultPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                }.getPreferences()

                // The multi-profile flag is read from the store selected just above, under the key
                // OT_ENABLE_MULTI_PROFILE.
                if (MultiProfileHelper.isMultiProfileEnabled(false, cmpPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                    val activeProfileId = cmpListPref.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
                    // The wrapper combines the default store with the active profile id read from
                    // it.
                    tempPreferences = DualSharedPreferences(context, cmpListPref, activeProfileId)
                    multiProfileTemp = true
                    break
                }
            }
            if (MultiProfileHelper.isMultiProfileEnabled(
                    false,
                    if (CmpConsentHelper.isCmpEnabled) {
                        OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                    } else {
                        OTDefaultPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                    }.getPreferences(),
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val profileId = cmpListPref.getString("OT_ACTIVE_PROFILE_ID", "")
                tempPreferences = DualSharedPreferences(context, cmpListPref, profileId)
                multiProfileTemp = true
            }
        } while (false)

        // tempPreferences is assigned on every path that sets multiProfileTemp to true, so the
        // non-null assertions hold. With multi-profile off, cmpListPref stays the plain store.
        if (CmpConsentHelper.isCmpEnabled && multiProfileTemp) {
            cmpListPref = tempPreferences!!
        } else if (multiProfileTemp) {
            cmpListPref = tempPreferences!!
        }

        // A missing key yields "{}", and an empty string or unparsable JSON falls back to an empty
        // JSONObject, so the parser below always receives an object.
        val vendorsString = cmpListPref.getString("OT_CMP_VENDOR_DATA", "{}")
        val profileVendorConsentJS = try {
            if (!vendorsString.isNullOrEmpty()) JSONObject(vendorsString) else JSONObject()
        } catch (e: Exception) {
            OTLogger.log("OTCMP", 6, "Error parsing Vendor json")
            JSONObject()
        }

        // Without the preference center JSON, nothing is parsed and filterUiProperty stays null.
        filterUiProperty = if (preferenceCenterJs != null) {
            ConsentUiParser(22, context)
                .parsePcUiProperty(preferenceCenterJs, profileVendorConsentJS, false)
        } else {
            null
        }

        // Shared TvDataUtils instance, passed through to ButtonUIHelper.handleAction for the close
        // and action paths.
        tvDataUtils = TvDataUtils.getInstance()

        // No range starts toggled on, but "A_F" is the focus target, so the first return to the
        // filter row lands on the first alphabet button.
        alphabetFilters = ArrayList()
        selectedAlphabet = "A_F"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs each time the dialog is shown. It turns off cancel by back key and by outside
        // touch, so only the key and accessibility handlers in this class close the sheet.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            // FontUtils.setDialogLayout runs only when MobileDataUtils allows dialog creation for
            // this tag.
            if (MobileDataUtils.isDialogCreationAllowed(activity, "OT_VENDOR_LISTonCreateDialog")) {
                FontUtils.setDialogLayout(requireActivity(), bottomSheetDialog)
            }
            bottomSheetDialog.setCancelable(false)
            bottomSheetDialog.setCanceledOnTouchOutside(false)
            // The dialog title joins the header title text and the iab label with " - ". For
            // example, "Vendors" and "IAB Vendors" give "Vendors - IAB Vendors".
            bottomSheetDialog.setTitle(
                String.format(
                    "%s - %s",
                    filterUiProperty?.headerProperty?.titleTextProperty?.text,
                    filterUiProperty?.iabVendorsLabel
                )
            )
        }

        // This dialog-level listener sees keys before the focused view does. When dpadKey returns
        // 23, it hides the back button from accessibility, dismisses the sheet and consumes the
        // key. Any other key returns false and goes on to the focused view's own onKey.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (ButtonUIHelper.dpadKey(keyCode, event) == 23) {
                backButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
                this@VendorListTvFragment.dismiss()
                return@OnKeyListener true
            }
            false
        })
        return dialog
    }

    @RequiresApi(api = 21)
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var localLayoutInflater = layoutInflater
        // On tablets the inflater is cloned with OTTvTheme, so the layout's theme attributes
        // resolve against the TV theme.
        if (CommonUtils.isTablet(context)) {
            localLayoutInflater = layoutInflater.cloneInContext(
                ContextThemeWrapper(context, R.style.OTTvTheme)
            )
        }

        val root = localLayoutInflater.inflate(
            R.layout.ot_pc_vendor_list_tv_layout,
            container,
            false
        )

        vendorList = root.findViewById(R.id.tv_grp_list)
        // Declares that adapter changes do not alter the RecyclerView's own size, which lets it
        // skip relayout of its parent when the adapter is swapped or notified.
        vendorList.setHasFixedSize(true)
        vendorList.layoutManager = LinearLayoutManager(activity)

        // main
        vendorListMainLayout = root.findViewById(R.id.tv_vl_main_lyt)
        pcButtonLayout = root.findViewById(R.id.tv_btn_vl_layout)
        backButton = root.findViewById(R.id.ot_vl_back)

        // buttons
        vendorListTitle = root.findViewById(R.id.tv_vl_title)
        confirmButton = root.findViewById(R.id.tv_btn_vl_confirm)
        acceptButton = root.findViewById(R.id.tv_btn_vl_accept)
        rejectButton = root.findViewById(R.id.tv_btn_vl_reject)

        // filters
        filterButton = root.findViewById(R.id.ot_vl_tv_filter)
        filterAfButton = root.findViewById(R.id.ot_tv_alphabet_a_f)
        filterGlButton = root.findViewById(R.id.ot_tv_alphabet_g_l)
        filterMrButton = root.findViewById(R.id.ot_tv_alphabet_m_r)
        filterSzButton = root.findViewById(R.id.ot_tv_alphabet_s_z)
        buttonTab = root.findViewById(R.id.tv_iab_tab)
        buttonDivider = root.findViewById(R.id.ot_vl_button_div)
        tabButtonDivider = root.findViewById(R.id.ot_vl_tab_button_div)

        // close
        closeButton = root.findViewById(R.id.ot_tv_vl_close_button)
        closeIconButton = root.findViewById(R.id.ot_tv_vl_close)
        closeIconLabel = root.findViewById(R.id.ot_tv_close_icon_text)

        // focus redirectors
        focusRedirectorRvItems = root.findViewById(R.id.vl_focus_redirector)
        leftFocusRedirectorDetails = root.findViewById(R.id.focus_redirector_left_details)
        rightFocusRedirectorDetails = root.findViewById(R.id.focus_redirector_right_details)
        filterFocusRedirector = root.findViewById(R.id.focus_redirector_filter)

        // Listeners are attached before any styling. This call also decides, from the current
        // accessibility state, whether the focus redirector views are shown.
        setupKeyAndFocusListeners()

        // Styling below runs only when both filterUiProperty and pcUiProperty exist; otherwise the
        // views keep their layout defaults.
        filterUiProperty?.let { parentProp ->
            val txtColor = parentProp.backgroundColor
            pcUiProperty?.let { pcUi ->
                val btnProp = pcUi.confirmMyChoiceProperty
                // The variable names are crossed, but applyFilterColors receives the confirm
                // button's background colour as bgColorHex and its text colour as textColorHex.
                // Unselected alphabet buttons therefore look like the confirm button.
                val btnTxtFallback = btnProp.backgroundColor
                val btnBgFallback = btnProp.resolvedTextColor()

                ButtonUIHelper.setButtonProperties(btnProp, confirmButton)
                ButtonUIHelper.setButtonProperties(pcUi.acceptAllButtonProperty, acceptButton)
                ButtonUIHelper.setButtonProperties(pcUi.rejectAllButtonProperty, rejectButton)
                // The type tab reuses the confirm button's look rather than a property of its own.
                ButtonUIHelper.setButtonProperties(btnProp, buttonTab)
                applyFilterColors(pcUi, btnTxtFallback, btnBgFallback)

                // Color.BLACK is the default passed to parseColorOrDefault for both layouts. The
                // list itself uses the selection property's background instead.
                vendorListMainLayout.setBackgroundColor(ColorParser.parseColorOrDefault(Color.BLACK, txtColor))
                pcButtonLayout.setBackgroundColor(ColorParser.parseColorOrDefault(Color.BLACK, txtColor))
                vendorList.setBackgroundColor(
                    ColorParser.parseColorOrDefault(Color.BLACK, pcUi.selectionProperty.backgroundColor)
                )

                val vendorListProp = pcUi.closeButtonProperty
                // The title's text colour drives the title, both dividers, the close label and the
                // back and close icon tints, so all header elements share one colour.
                val headerTextColor = pcUiProperty?.titleProperty?.textColor

                vendorListTitle.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, headerTextColor))
                buttonDivider.setBackgroundColor(ColorParser.parseColorOrDefault(Color.GRAY, headerTextColor))
                tabButtonDivider.setBackgroundColor(ColorParser.parseColorOrDefault(Color.GRAY, headerTextColor))

                ButtonUIHelper.applyImageStyle(false, btnProp, closeIconButton, headerTextColor)
                // The close icon's visibility comes from the close property, and the label copies
                // it.
                closeIconButton.visibility = vendorListProp.closeIconProperty.visibility
                closeIconLabel.visibility = closeIconButton.visibility

                val closeIconAccessibility = vendorListProp.closeIconProperty.contentDescription()
                // The configured description replaces the icon's description and label text only
                // when the icon is visible and the text is non-empty; otherwise the layout's own
                // values remain.
                if (closeIconButton.visibility == View.VISIBLE && !closeIconAccessibility.isNullOrEmpty()) {
                    closeIconButton.contentDescription = closeIconAccessibility
                    closeIconLabel.text = closeIconAccessibility
                }

                ButtonUIHelper.applyImageStyle(false, btnProp, backButton, headerTextColor)
                backButton.visibility = View.VISIBLE
                backButton.contentDescription = pcUi.backButtonProperty.contentDescription()

                closeIconLabel.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, headerTextColor))

                val continueText = vendorListProp.continueButtonProperty.buttonText()
                // The continue button is shown only when it has text. With showAsLink it gets only
                // a text colour against txtColor; otherwise it gets the full button styling.
                if (!CommonUtils.isNullOrEmpty(continueText)) {
                    closeButton.text = continueText
                    closeButton.visibility = View.VISIBLE
                    if (!vendorListProp.showAsLink) {
                        ButtonUIHelper.setButtonProperties(vendorListProp.continueButtonProperty, closeButton)
                    } else {
                        val closeBtnBgColor = vendorListProp.continueButtonProperty.resolvedTextColor()
                        ButtonUIHelper.applyCloseTextColor(closeButton, closeBtnBgColor, txtColor)
                    }
                }
            }
        }

        // A JSONException from building either list is logged and swallowed, so the root view is
        // still returned with its styling in place.
        try {
            vendorListTitle.visibility = View.VISIBLE
            // accept and reject visibility was set by setButtonProperties above. The divider
            // between the button groups is hidden only when both buttons are gone.
            if (acceptButton.visibility == View.GONE && rejectButton.visibility == View.GONE) {
                buttonDivider.visibility = View.GONE
            } else {
                buttonDivider.visibility = View.VISIBLE
            }

            val pref = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
            OTLogger.log("OTCMP", 6, "OTT_DEFAULT_USER called with cmp flow, check the flow")

            var prefs0: SharedPreferences? = null
            var prefs1: SharedPreferences? = null
            var multiProfile = false

            // Same multi-profile decision as in onCreate, but the stored string is parsed with
            // PolicyUtils.parseBoolean, and a missing value defaults to "false".
            if (CmpConsentHelper.isCmpEnabled &&
                PolicyUtils.parseBoolean(
                    OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                        .getPreferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", java.lang.Boolean.FALSE.toString())
                )
            ) {
                val activeProfileId = pref.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
                prefs0 = DualSharedPreferences(context, pref, activeProfileId)
                multiProfile = true
            } else if (PolicyUtils.parseBoolean(
                    OTDefaultPreferences(
                        context,
                        if (CmpConsentHelper.isCmpEnabled) ".OT_CMP_DEFAULT_USER"
                        else "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ).getPreferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", java.lang.Boolean.FALSE.toString())
                )
            ) {
                val activeProfileId = pref.getString("OT_ACTIVE_PROFILE_ID", "")
                prefs1 = DualSharedPreferences(context, pref, activeProfileId)
                multiProfile = true
            }

            val cmpDefaultPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )

            if (CmpConsentHelper.isCmpEnabled &&
                PolicyUtils.parseBoolean(
                    OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                        .getPreferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", java.lang.Boolean.FALSE.toString())
                )
            ) {
                val activeProfileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", 3, "activeprofileId = $activeProfileId")
                val profileSync = ActiveProfileStore(context)
                // The per-profile store name is the CMP user prefix followed by the profile
                // identifier for the active id, or the default identifier when there is none. For
                // example, identifier "p1" gives the prefix plus "p1".
                val updatedPrefName =
                    "com.lansano.otpublishers.headless.preference.OT_CMP_USER." +
                        (profileSync.getProfileIdentifier(activeProfileId)
                            ?: profileSync.getDefaultProfileIdentifier())
                val prefs = context.getSharedPreferences(updatedPrefName, Context.MODE_PRIVATE)
                DualPreferencesEditor(cmpDefaultPreferences, prefs)
            } else if (PolicyUtils.parseBoolean(
                    OTDefaultPreferences(
                        context,
                        if (CmpConsentHelper.isCmpEnabled) ".OT_CMP_DEFAULT_USER"
                        else "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    ).getPreferences()
                        .getString("OT_ENABLE_MULTI_PROFILE", java.lang.Boolean.FALSE.toString())
                )
            ) {
                val activeProfileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                val profileSync = ActiveProfileStore(context)
                // Same naming rule as above, with the OTT user prefix.
                val updatedPrefName =
                    "com.lansano.otpublishers.headless.preference.OTT_USER_" +
                        (profileSync.getProfileIdentifier(activeProfileId)
                            ?: profileSync.getDefaultProfileIdentifier())
                val prefs = context.getSharedPreferences(updatedPrefName, Context.MODE_PRIVATE)
                DualPreferencesEditor(cmpDefaultPreferences, prefs)
            }

            // With multi-profile on, this is the per-profile wrapper built above. Otherwise it is
            // null, and the plain OTT store pref is used.
            val ottPreferenceManager: SharedPreferences? = if (CmpConsentHelper.isCmpEnabled && multiProfile) {
                prefs0
            } else if (multiProfile) {
                prefs1
            } else {
                null
            }

            val useManager = ottPreferenceManager ?: pref

            // The google tab and its divider are shown only when the flag in the resolved store is
            // true; a missing flag counts as false.
            val isGoogleVendorsTabVisible =
                useManager.getBoolean("OT_GOOGLE_VENDORS_ENABLED_STATE", false)
            if (isGoogleVendorsTabVisible) {
                buttonTab.visibility = View.VISIBLE
                tabButtonDivider.visibility = View.VISIBLE
            } else {
                buttonTab.visibility = View.GONE
                tabButtonDivider.visibility = View.GONE
            }

            // Pressing up on the back button keeps focus on it.
            backButton.nextFocusUpId = R.id.ot_vl_back

            // Only the list matching selectedVendorType is built. A value other than "iab" or
            // "google" (case ignored) builds neither and leaves the list without an adapter.
            if ("iab".equals(selectedVendorType, ignoreCase = true)) {
                setupIabVendorList()
            }
            if ("google".equals(selectedVendorType, ignoreCase = true)) {
                setupGoogleVendorList()
            }
        } catch (e: JSONException) {
            ErrorLogHelper.log(e, StringBuilder("error while populating VL fields"), 6, "TVVendorList")
        }

        return root
    }

    override fun onStart() {
        super.onStart()
        // Makes the window full screen, anchored to the end edge, with the TV window animation.
        // The decor view gets pcUiProperty's background colour after normalizeColor, and only when
        // that colour is non-null.
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.gravity = Gravity.END
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
            window.setWindowAnimations(R.style.OTTvWindowAnimation)
            pcUiProperty?.let { pcProperty ->
                pcProperty.backgroundColor?.let { bgColor ->
                    val normalizedColor = ButtonUIHelper.normalizeColor(bgColor)
                    window.decorView.setBackgroundColor(
                        ColorParser.parseColorOrDefault(Color.BLACK, normalizedColor)
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All accessibility setup in this method is skipped when AccessibilityHelper returns no
        // manager.
        if (AccessibilityHelper.getAccessibilityManager(context) != null) {
            // Mark vendor list title as an accessibility heading
            ViewCompat.setAccessibilityHeading(vendorListTitle, true)

            // True only in television UI mode with a matching manufacturer. It is passed to the
            // label builders and gates the spoken announcement at the end of this method.
            val isAmazonFireTv =
                (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
                    .currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                        "Amazon".equals(Build.MANUFACTURER, ignoreCase = true)

            val alphabetContentDescText = pcUiProperty?.filterAlphabetLabel
            // Falls back to the literal "Selected" when no aria label is configured.
            val selectedActionText = pcUiProperty?.selectedAriaLabel ?: "Selected"

            // Alphabet labels are built only when an alphabet label text exists. Each label uses
            // the button's focus and selected state as they are at view creation, before any range
            // has been toggled.
            if (alphabetContentDescText != null) {
                filterAfButton.contentDescription =
                    AccessibilityHelper.buildAlphabetFilterLabel(
                        alphabetContentDescText,
                        "A_F",
                        isAmazonFireTv,
                        filterAfButton.isFocused,
                        isFilterActive(filterAfButton),
                        selectedActionText
                    )

                filterGlButton.contentDescription =
                    AccessibilityHelper.buildAlphabetFilterLabel(
                        alphabetContentDescText,
                        "G_L",
                        isAmazonFireTv,
                        filterGlButton.isFocused,
                        isFilterActive(filterGlButton),
                        selectedActionText
                    )

                filterMrButton.contentDescription =
                    AccessibilityHelper.buildAlphabetFilterLabel(
                        alphabetContentDescText,
                        "M_R",
                        isAmazonFireTv,
                        filterMrButton.isFocused,
                        isFilterActive(filterMrButton),
                        selectedActionText
                    )

                filterSzButton.contentDescription =
                    AccessibilityHelper.buildAlphabetFilterLabel(
                        alphabetContentDescText,
                        "S_Z",
                        isAmazonFireTv,
                        filterSzButton.isFocused,
                        isFilterActive(filterSzButton),
                        selectedActionText
                    )
            }

            // The purpose filter gets no description when filterLabel is missing. Its isSelected
            // mirrors whether any purpose is currently chosen.
            filterButton.contentDescription =
                pcUiProperty?.filterLabel?.let {
                    AccessibilityHelper.buildAriaLabel(
                        it,
                        isAmazonFireTv,
                        filterButton.isFocused,
                        isFilterActive(filterButton),
                        selectedActionText
                    )
                }
            filterButton.isSelected = isFilterActive(filterButton)

            // Setup accessibility for each control
            setupBackAccessibility()

            // Each action, tab and filter control gets its own delegate built with this fragment.
            // The back button's delegate is built inline by setupBackAccessibility.
            acceptButton.accessibilityDelegate = AllowAllVendorsDelegate(this)

            rejectButton.accessibilityDelegate = RejectAllVendorsDelegate(this)

            confirmButton.accessibilityDelegate = ConfirmVendorsDelegate(this)

            closeButton.accessibilityDelegate = ContinueWithoutAcceptingDelegate(this)

            closeIconButton.accessibilityDelegate = VendorListCloseAccessibilityDelegate(this)

            buttonTab.accessibilityDelegate = VendorTypeTabDelegate(this)

            filterAfButton.accessibilityDelegate = FilterAlphabetAccessibilityDelegate(this)

            filterGlButton.accessibilityDelegate = FilterAlphabetGlDelegate(this)

            filterMrButton.accessibilityDelegate = FilterAlphabetMrVendorDelegate(this)

            filterSzButton.accessibilityDelegate = FilterAlphabetSzDelegate(this)

            filterButton.accessibilityDelegate = PurposeFilterDelegate(this)

            // Only on the matching TV device with an enabled accessibility service, an
            // announcement is sent with the title, then ". ", then the page description. For
            // example, "Vendors" and "Pick vendors" give "Vendors. Pick vendors".
            if ((context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
                    .currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                "Amazon".equals(Build.MANUFACTURER, ignoreCase = true)
            ) {
                (context.getSystemService(Context.ACCESSIBILITY_SERVICE)
                        as AccessibilityManager)
                    .takeIf { it.isEnabled }?.let { am ->
                        val announceVendorEvent = AccessibilityEvent.obtain()
                        announceVendorEvent.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT

                        val vendorTitle = StringBuilder()
                            .apply {
                                ViewCompat.setAccessibilityHeading(vendorListTitle, true)
                                append(vendorListTitle.text)
                                append(". ")
                                append(pcUiProperty?.pageDescription)
                            }

                        announceVendorEvent.contentDescription = vendorTitle
                        announceVendorEvent.text.add(vendorTitle)
                        am.sendAccessibilityEvent(announceVendorEvent)
                    }
            }
        }
    }

    /* -------------------------------------------------------
     * Screen navigation helpers
     * ---------------------------------------------------- */
    fun showDetailFragment(fragment: Fragment) {
        // Each detail replaces the previous one in detail_fragment_container and adds one entry to
        // the child back stack.
        val transaction = childFragmentManager.beginTransaction()
        transaction
            .replace(R.id.detail_fragment_container, fragment)
            .addToBackStack(null)
            .commit()
        // This observer is never removed, so every later resume of that detail again clears focus
        // from the three action buttons.
        fragment.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Clear focus from the action buttons
                    rejectButton.clearFocus()
                    acceptButton.clearFocus()
                    confirmButton.clearFocus()
                }
            }
        )
    }

    fun showVendorDetails(position: Int, vendorId: String) {
        // The index is recorded even when the id is empty and nothing opens.
        lastFocusedIndex = position
        if (CommonUtils.isNullOrEmpty(vendorId)) return

        val isIab = "iab".equals(selectedVendorType, ignoreCase = true)
        val isGoogle = "google".equals(selectedVendorType, ignoreCase = true)

        if (isIab) {
            // When the SDK has no details for this id, it reinitialises its vendor array before
            // the fragment asks again.
            if (otPublishersSdk?.getVendorDetails("iab", vendorId) == null) {
                otPublishersSdk?.reInitVendorArray()
            }

            // Nothing opens while no SDK has been set.
            otPublishersSdk?.let { sdk ->
                val listener = uiEventHelper
                val fragment = ConsentFragment().apply {
                    val args = Bundle()
                    args.putString("FRAGMENT_TAG", "OT_VENDOR_DETAILS")
                    arguments = args
                    vendorListFragment = this@VendorListTvFragment
                    this.sdk = sdk
                    // iab ids must be numeric strings. The lookup uses vendorId.toInt(), and a
                    // non-numeric id throws NumberFormatException here.
                    vendorDetails = this.sdk?.getVendorDetails(vendorId.toInt())
                    eventListener = listener
                }

                vendorDetailFragment = fragment

                // pcUiProperty is stored on the ConsentFragment companion, so all instances share
                // it rather than each receiving its own.
                this@VendorListTvFragment.pcUiProperty?.let { propVar ->
                    ConsentFragment.pcUiProperty = propVar
                }

                showDetailFragment(vendorDetailFragment)
            }
        } else if (isGoogle) {
            if (otPublishersSdk?.getVendorDetails("google", vendorId) == null) {
                otPublishersSdk?.reInitVendorArray()
            }

            otPublishersSdk?.let { sdk ->
                val listener = uiEventHelper
                val fragment = GoogleVendorDetailFragment()
                val args = Bundle()
                args.putString("FRAGMENT_TAG", "OT_VENDOR_DETAILS")
                fragment.arguments = args
                fragment.vendorListFragment = this@VendorListTvFragment
                fragment.sdk = sdk
                // Unlike the iab path, google details are looked up by type and the id string.
                fragment.vendorDetails = fragment.sdk?.getVendorDetails("google", vendorId)
                fragment.eventListener = listener

                googleVendorDetailFragment = fragment

                // Stored on the GoogleVendorDetailFragment companion, so it is shared by every
                // instance.
                pcUiProperty?.let { propVar ->
                    GoogleVendorDetailFragment.pcUiProperty = propVar
                }

                showDetailFragment(googleVendorDetailFragment)
            }
        }
    }

    override fun onItemClick(vendorMode: String, checked: Boolean) {
    }

    /**
     * 24 refreshes the adapter that matches selectedVendorType, and 22 moves focus to the confirm
     * button; any other value does nothing.
     */
    fun handleVendorListAction(v: Int) {
        if (v == 24) {
            if ("iab".equals(selectedVendorType, ignoreCase = true)) {
                iabVendorAdapter?.notifyDataSetChanged()
            }
            if ("google".equals(selectedVendorType, ignoreCase = true)) {
                googleVendorAdapter?.notifyDataSetChanged()
            }
        }
        if (v == 22) {
            confirmButton.requestFocus()
        }
    }

    /* -------------------------------------------------------
     * Key & Focus listeners
     * ---------------------------------------------------- */
    fun setupKeyAndFocusListeners() {

        // Only with accessibility active do the redirectors appear. Pressing left on any action
        // button or the tab then lands on the right-details redirector, which passes focus into
        // the detail pane.
        if (AccessibilityHelper.isAccessibilityActive(context)) {
            focusRedirectorRvItems.visibility = View.VISIBLE
            rightFocusRedirectorDetails.visibility = View.VISIBLE
            leftFocusRedirectorDetails.visibility = View.VISIBLE
            filterFocusRedirector.visibility = View.VISIBLE

            confirmButton.nextFocusLeftId = R.id.focus_redirector_right_details
            acceptButton.nextFocusLeftId = R.id.focus_redirector_right_details
            rejectButton.nextFocusLeftId = R.id.focus_redirector_right_details
            buttonTab.nextFocusLeftId = R.id.focus_redirector_right_details
        }

        // This fragment is the single key and focus listener for every control, and onKey and
        // onFocusChange dispatch on the view id.
        backButton.setOnKeyListener(this)
        rejectButton.setOnKeyListener(this)
        acceptButton.setOnKeyListener(this)
        confirmButton.setOnKeyListener(this)
        filterButton.setOnKeyListener(this)
        filterAfButton.setOnKeyListener(this)
        filterGlButton.setOnKeyListener(this)
        filterMrButton.setOnKeyListener(this)
        filterSzButton.setOnKeyListener(this)
        buttonTab.setOnKeyListener(this)

        backButton.onFocusChangeListener = this
        rejectButton.onFocusChangeListener = this
        acceptButton.onFocusChangeListener = this
        confirmButton.onFocusChangeListener = this
        filterButton.onFocusChangeListener = this
        filterAfButton.onFocusChangeListener = this
        filterGlButton.onFocusChangeListener = this
        filterMrButton.onFocusChangeListener = this
        filterSzButton.onFocusChangeListener = this
        buttonTab.onFocusChangeListener = this

        closeButton.onFocusChangeListener = this
        closeButton.setOnKeyListener(this)
        closeIconButton.setOnKeyListener(this)
        closeIconButton.onFocusChangeListener = this

        focusRedirectorRvItems.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    OTLogger.log(
                        "TVVendorList",
                        3,
                        "Forwarding focus to last RV item, called from details and subgroup list items."
                    )
                    // Called from the details and subgroup rows: focus returns to the vendor row
                    // that was last opened.
                    scrollToLastFocused()
                }
            }

        rightFocusRedirectorDetails.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    OTLogger.log(
                        "TVVendorList",
                        3,
                        "Forwarding focus to last focused item, called from Button section."
                    )
                    // Setting backPressed makes a later dpadKey 24 on an action button restore
                    // detail focus instead of refreshing the list.
                    backPressed = true
                    prepareGoogleDetailFocus()
                }
            }

        leftFocusRedirectorDetails.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    OTLogger.log(
                        "TVVendorList",
                        3,
                        "Forwarding focus to last focused item, called from RV item section."
                    )
                    // Same hand-off as the right redirector, reached from the vendor rows instead
                    // of the buttons.
                    backPressed = true
                    prepareGoogleDetailFocus()
                }
            }

        filterFocusRedirector.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    OTLogger.log(
                        "TVVendorList",
                        3,
                        "Forwarding focus to last focused item in filter section."
                    )
                    // Focus goes back to the alphabet button for selectedAlphabet after a short
                    // delay.
                    focusFilterByAlphabet()
                }
            }
    }

    /* -------------------------------------------------------
     * Helpers & business logic
     * ---------------------------------------------------- */
    fun prepareIabDetailFocus() {
        // backPressed is set before the observers so that an onKey press with dpadKey 24 routes
        // focus to the detail instead of refreshing the list. IAB details use restoreFocusOnResume and
        // Google details use resetFocus.
        backPressed = true
        if ("iab".equals(selectedVendorType, ignoreCase = true) && ::vendorDetailFragment.isInitialized) {
            // The observer removes itself after its first ON_RESUME, so calls do not pile up
            // handlers on the same detail fragment.
            vendorDetailFragment.lifecycle.addObserver(
                object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            source.lifecycle.removeObserver(this)
                            // Runs once, on the first ON_RESUME after registration.
                            vendorDetailFragment.restoreFocusOnResume()
                        }
                    }
                }
            )
        } else if ("google".equals(selectedVendorType, ignoreCase = true) && ::googleVendorDetailFragment.isInitialized) {
            googleVendorDetailFragment.lifecycle.addObserver(
                object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            source.lifecycle.removeObserver(this)
                            googleVendorDetailFragment.resetFocus()
                        }
                    }
                }
            )
        }
        // Focus is taken off the action buttons so the detail fragment can claim it when its
        // observer runs.
        rejectButton.clearFocus()
        acceptButton.clearFocus()
        confirmButton.clearFocus()
    }

    fun prepareGoogleDetailFocus() {
        // This matches prepareIabDetailFocus except that the IAB detail focuses its first control.
        backPressed = true
        if ("iab".equals(selectedVendorType, ignoreCase = true) && ::vendorDetailFragment.isInitialized) {
            // Adding an observer to a detail that is already resumed delivers ON_RESUME at once,
            // so focus moves right away; otherwise it waits for the next resume.
            vendorDetailFragment.lifecycle.addObserver(
                object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            source.lifecycle.removeObserver(this)
                            vendorDetailFragment.requestFocusOnResume()
                        }
                    }
                }
            )
        } else if ("google".equals(selectedVendorType, ignoreCase = true) && ::googleVendorDetailFragment.isInitialized) {
            googleVendorDetailFragment.lifecycle.addObserver(
                object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            source.lifecycle.removeObserver(this)
                            googleVendorDetailFragment.resetFocus()
                        }
                    }
                }
            )
        }
        // The same three buttons are cleared so they don't hold focus when the detail takes it.
        rejectButton.clearFocus()
        acceptButton.clearFocus()
        confirmButton.clearFocus()
    }

    /**
     * Opens the iab list's first entry at position 0, or the first entry of the purpose-filtered
     * subset when filterByPurpose is on. The first key from names() is passed as the vendor id. A
     * null or empty source opens nothing.
     */
    @Throws(JSONException::class)
    fun loadFirstVendor() {
        val vendorsSource: JSONObject? =
            if (filterByPurpose) {
                // A null vendorPurposeMap is replaced by an empty map before filtering.
                vendorUtils?.getVendorsByPurpose(
                    vendorPurposeMap ?: HashMap(),
                    otPublishersSdk?.getVendorListUI("iab")
                )
            } else {
                otPublishersSdk?.getVendorListUI("iab")
            }

        vendorsSource?.takeIf { it.length() > 0 }?.let { vendorObject ->
            val vendorNames = vendorObject.names()!!
            val firstVendorName = vendorNames.getString(0)
            showVendorDetails(0, firstVendorName)
        }
    }

    /**
     * Scrolls first, then waits 500 ms so the row's view exists before findViewByPosition. If the
     * row still has no view after the wait, focus stays where it was.
     */
    fun scrollToLastFocused() {
        val recyclerView = vendorList
        recyclerView.scrollToPosition(lastFocusedIndex)
        recyclerView.postDelayed(
            {
                val view = recyclerView.layoutManager?.findViewByPosition(lastFocusedIndex)
                if (view != null) {
                    view.requestFocus()
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            },
            500L
        )
    }

    /**
     * Requests focus at once. A null or unknown selectedAlphabet focuses nothing.
     */
    fun focusSelectedAlphabetFilter() {
        when (selectedAlphabet) {
            "A_F" -> filterAfButton.requestFocus()
            "G_L" -> filterGlButton.requestFocus()
            "M_R" -> filterMrButton.requestFocus()
            "S_Z" -> filterSzButton.requestFocus()
        }
    }

    /**
     * Unlike focusSelectedAlphabetFilter, this marks the target important for accessibility and
     * delays focus by 300 ms. It then sends both focus events so a screen reader follows the move.
     * A null or unknown selectedAlphabet does nothing.
     */
    fun focusFilterByAlphabet() {
        val alphaFilter = selectedAlphabet ?: return
        val target: View? = when (alphaFilter) {
            "A_F" -> filterAfButton
            "G_L" -> filterGlButton
            "M_R" -> filterMrButton
            "S_Z" -> filterSzButton
            else -> null
        }

        target?.let {
            ViewCompat.setImportantForAccessibility(it, View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            it.postDelayed(
                {
                    it.requestFocus()
                    it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                },
                300L
            )
        }
    }

    /**
     * Non-Button views (the purpose filter ImageButton) count as active when any purpose is
     * selected. A Button counts as active when one range key is in alphabetFilters and its text
     * starts with that range's letter. For example, with alphabetFilters = ["G_L"], a button
     * labelled "G-L" is active and "A-F" is not.
     */
    fun isFilterActive(button: View): Boolean {
        if (button !is Button) {
            return !vendorPurposeMap.isNullOrEmpty()
        }
        return isAlphabetFilterSelected(button, "A_F", "A") ||
                isAlphabetFilterSelected(button, "G_L", "G") ||
                isAlphabetFilterSelected(button, "M_R", "M") ||
                isAlphabetFilterSelected(button, "S_Z", "S")
    }

    fun isAlphabetFilterSelected(button: Button, filterKey: String, prefix: String): Boolean {
        val filters = alphabetFilters
        // Always false while alphabetFilters is null.
        return filters != null && filters.contains(filterKey) && button.text.toString().startsWith(prefix)
    }

    /* -------------------------------------------------------
     * Listeners / interface implementations
     * ---------------------------------------------------- */
    @RequiresApi(api = 21)
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Dispatches on the view id. Alphabet and purpose filters go through
        // applyFilterFocusStyle, so a selected filter keeps its selected look after losing focus.
        // The filters, the tab, the back icon and the close icon all borrow
        // confirmMyChoiceProperty for their focus colours.
        if (v.id == R.id.tv_btn_vl_confirm) {
            ButtonUIHelper.applyFocusStyle(hasFocus, confirmButton, pcUiProperty?.confirmMyChoiceProperty)
        }
        if (v.id == R.id.tv_btn_vl_reject) {
            ButtonUIHelper.applyFocusStyle(hasFocus, rejectButton, pcUiProperty?.rejectAllButtonProperty)
        }
        if (v.id == R.id.tv_btn_vl_accept) {
            ButtonUIHelper.applyFocusStyle(hasFocus, acceptButton, pcUiProperty?.acceptAllButtonProperty)
        }
        if (v.id == R.id.ot_tv_alphabet_a_f) {
            pcUiProperty?.confirmMyChoiceProperty?.let { buttonProp ->
                applyFilterFocusStyle(hasFocus, filterAfButton, buttonProp)
            }
        }
        if (v.id == R.id.ot_tv_alphabet_g_l) {
            pcUiProperty?.confirmMyChoiceProperty?.let { buttonProp ->
                applyFilterFocusStyle(hasFocus, filterGlButton, buttonProp)
            }
        }
        if (v.id == R.id.ot_tv_alphabet_m_r) {
            pcUiProperty?.confirmMyChoiceProperty?.let { buttonProp ->
                applyFilterFocusStyle(hasFocus, filterMrButton, buttonProp)
            }
        }
        if (v.id == R.id.ot_tv_alphabet_s_z) {
            pcUiProperty?.confirmMyChoiceProperty?.let { buttonProp ->
                applyFilterFocusStyle(hasFocus, filterSzButton, buttonProp)
            }
        }
        if (v.id == R.id.tv_iab_tab) {
            pcUiProperty?.confirmMyChoiceProperty?.let { buttonProp ->
                ButtonUIHelper.applyFocusStyle(hasFocus, buttonTab, buttonProp)
            }
        }
        if (v.id == R.id.ot_vl_tv_filter) {
            pcUiProperty?.confirmMyChoiceProperty?.let { buttonProp ->
                applyFilterFocusStyle(hasFocus, filterButton, buttonProp)
            }
        }
        if (v.id == R.id.ot_vl_back) {
            pcUiProperty?.confirmMyChoiceProperty?.let { buttonProp ->
                ButtonUIHelper.applyImageStyle(
                    hasFocus,
                    buttonProp,
                    backButton,
                    pcUiProperty?.titleProperty?.textColor
                )
            }
        }
        if (v.id == R.id.ot_tv_vl_close_button) {
            val closeProp = pcUiProperty?.closeButtonProperty
            val continueProp = closeProp?.continueButtonProperty
            // In link style, the close button's focus look is built from its text colour over the
            // page background. Otherwise it gets the plain focus style. In link style without a
            // continue property, nothing changes.
            if (closeProp != null && closeProp.showAsLink) {
                if (continueProp != null) {
                    val closeBtnBgColor = continueProp.resolvedTextColor()
                    ButtonUIHelper.applyFocusStyle(
                        hasFocus,
                        closeButton,
                        continueProp,
                        closeBtnBgColor,
                        pcUiProperty?.backgroundColor
                    )
                }
            } else {
                ButtonUIHelper.applyFocusStyle(hasFocus, closeButton, continueProp)
            }
        }
        if (v.id == R.id.ot_tv_vl_close) {
            pcUiProperty?.confirmMyChoiceProperty?.let { buttonProp ->
                ButtonUIHelper.applyImageStyle(
                    hasFocus,
                    buttonProp,
                    closeIconButton,
                    pcUiProperty?.titleProperty?.textColor
                )
            }
        }
    }

    @RequiresApi(api = 21)
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // All click-like actions in this method fire when dpadKey returns 21. Handled actions
        // return true, but the alphabet and tab cases fall through to false after acting.
        if (v.id == R.id.ot_vl_back &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            backButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            dismiss()
            return true
        }
        // This check runs before the shared check below, so a 21 on confirm never reaches it.
        if (v.id == R.id.tv_btn_vl_confirm &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            onActionClick(33, "VendorList - Confirm")
            return true
        }
        // Consumes 24 on any of the three action buttons whether or not anything is refreshed.
        if ((v.id == R.id.tv_btn_vl_accept ||
                    v.id == R.id.tv_btn_vl_reject ||
                    v.id == R.id.tv_btn_vl_confirm) &&
            ButtonUIHelper.dpadKey(keyCode, event) == 24
        ) {
            // While a detail page holds focus, let it restore focus; otherwise refresh the list
            if (backPressed) {
                // Each fragment is guarded by isInitialized, because no detail of that type may
                // have been opened yet.
                if ("iab".equals(selectedVendorType, ignoreCase = true) && ::vendorDetailFragment.isInitialized) {
                    vendorDetailFragment.restoreFocusOnResume()
                }
                if ("google".equals(selectedVendorType, ignoreCase = true) && ::googleVendorDetailFragment.isInitialized) {
                    googleVendorDetailFragment.resetFocus()
                }
            } else {
                if ("iab".equals(selectedVendorType, ignoreCase = true)) {
                    iabVendorAdapter?.notifyDataSetChanged()
                }
                if ("google".equals(selectedVendorType, ignoreCase = true)) {
                    googleVendorAdapter?.notifyDataSetChanged()
                }
            }
            return true
        }
        if (v.id == R.id.tv_btn_vl_accept &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            onActionClick(31, "VendorList - Allow All")
            return true
        }
        if (v.id == R.id.tv_btn_vl_reject &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            onActionClick(32, "VendorList - Reject All")
            return true
        }
        if (v.id == R.id.ot_vl_tv_filter &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            // The purpose filter dialog is opened as a child of this fragment.
            showFilterDialog()
            return true
        }
        if (v.id == R.id.ot_tv_vl_close_button &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            // Goes straight to ButtonUIHelper.handleAction and does not use the callback dialog
            // the way onActionClick does.
            ButtonUIHelper.handleAction(
                activity,
                otPublishersSdk,
                uiEventHelper,
                "VENDOR_LIST_CONTINUE_WITHOUT_ACCEPTING",
                tvDataUtils
            )
            return true
        }
        if (v.id == R.id.ot_tv_vl_close &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            ButtonUIHelper.handleAction(
                activity,
                otPublishersSdk,
                uiEventHelper,
                "VENDOR_LIST_CLOSE",
                tvDataUtils
            )
            return true
        }
        if (v.id == R.id.ot_tv_alphabet_a_f &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            // No return here: after the toggle, the method falls through to return false.
            toggleAlphabetFilter(filterAfButton, "A_F")
        }
        if (v.id == R.id.ot_tv_alphabet_g_l &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            toggleAlphabetFilter(filterGlButton, "G_L")
        }
        if (v.id == R.id.ot_tv_alphabet_m_r &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            toggleAlphabetFilter(filterMrButton, "M_R")
        }
        if (v.id == R.id.ot_tv_alphabet_s_z &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            toggleAlphabetFilter(filterSzButton, "S_Z")
        }
        if (v.id == R.id.tv_iab_tab &&
            ButtonUIHelper.dpadKey(keyCode, event) == 21
        ) {
            // Switches the list type; the key still falls through to return false.
            switchVendorType()
        }

        return false
    }

    @RequiresApi(api = 21)
    fun applyFilterButtonColors(
        button: Button,
        isSelected: Boolean,
        bgColorHex: String?,
        textColorHex: String?
    ) {
        // A non-empty style name selects the shared button style, with isSelected choosing the
        // selected or normal look. Otherwise the given hex colours are applied as tints.
        if (pcUiProperty?.confirmMyChoiceProperty?.styleName?.isNotEmpty() == true) {
            ButtonUIHelper.applyButtonStyle(
                false,
                button,
                isSelected,
                pcUiProperty?.confirmMyChoiceProperty,
                pcUiProperty?.selectionProperty
            )
        } else {
            pcUiProperty?.let { pcProperty ->
                applyButtonColor(bgColorHex, textColorHex, button, pcProperty)
            }
        }
    }

    @RequiresApi(api = 21)
    fun applyButtonColor(
        bgColorHex: String?,
        textColorHex: String?,
        view: View,
        pcProperty: PcProperty
    ) {
        // Does nothing unless both colours are given. The background is tinted with the first
        // colour, and Color.BLACK is the default passed to the parser.
        if (bgColorHex != null && textColorHex != null) {
            view.background.setTint(ColorParser.parseColorOrDefault(Color.BLACK, bgColorHex))
            if (view is Button) {
                view.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, textColorHex))
            } else if (view is ImageButton) {
                // For the purpose ImageButton, an active purpose filter switches both the
                // background and the icon tint to the selection colours.
                var activeColor: String? = textColorHex
                if (isFilterActive(view)) {
                    activeColor = pcProperty.selectionProperty.selectedTextColor
                    val bgAltColor = pcProperty.selectionProperty.selectedBackgroundColor
                    view.background.setTint(ColorParser.parseColorOrDefault(Color.BLACK, bgAltColor))
                }
                ImageViewCompat.setImageTintList(
                    view,
                    ColorStateList.valueOf(ColorParser.parseColorOrDefault(Color.GRAY, activeColor))
                )
            }
        }
    }

    /**
     * In the style branch, the four alphabet buttons are styled unselected, while the purpose
     * button reflects isFilterActive. In the colour branch, applyButtonColor gives the purpose
     * button the same selected or unselected choice.
     */
    @RequiresApi(api = 21)
    fun applyFilterColors(pcProperty: PcProperty, bgColorHex: String?, textColorHex: String?) {
        val buttonProperty = pcProperty.confirmMyChoiceProperty
        val buttons = listOf(
            filterAfButton,
            filterGlButton,
            filterMrButton,
            filterSzButton
        )

        if (buttonProperty.styleName?.isNotEmpty() == true) {
            for (button in buttons) {
                ButtonUIHelper.applyButtonStyle(
                    false,
                    button,
                    false,
                    buttonProperty,
                    pcProperty.selectionProperty
                )
            }
            ButtonUIHelper.applyButtonStyle(
                false,
                filterButton,
                isFilterActive(filterButton),
                buttonProperty,
                pcProperty.selectionProperty
            )
        } else {
            for (button in buttons) {
                applyButtonColor(bgColorHex, textColorHex, button, pcProperty)
            }
            applyButtonColor(bgColorHex, textColorHex, filterButton, pcProperty)
        }
    }

    @RequiresApi(api = 21)
    fun applyFilterFocusStyle(hasFocus: Boolean, view: View?, buttonProperty: ButtonProperty) {
        // On matching TV devices with accessibility, the content description is rebuilt before the
        // restyle, so the spoken label includes the current focus and selection. Missing label
        // text or properties clear the description.
        if (AccessibilityHelper.isFireTvWithAccessibility(context)) {
            if (view is Button) {
                val filterButton = view

                val pcLocal = pcUiProperty
                val alphabetLabel = pcLocal?.filterAlphabetLabel

                filterButton.contentDescription = if (
                    pcLocal != null &&
                    alphabetLabel != null
                ) {
                    AccessibilityHelper.buildAlphabetFilterLabel(
                        alphabetLabel,
                        filterButton.text.toString(),
                        true,
                        hasFocus,
                        isFilterActive(filterButton),
                        pcUiProperty?.selectedAriaLabel ?: "Selected"
                    )
                } else {
                    null
                }
            } else if (view is ImageButton) {
                val pcLocal = pcUiProperty
                val filterLabel = pcLocal?.filterLabel

                view.contentDescription = if (
                    pcLocal != null &&
                    filterLabel != null
                ) {
                    AccessibilityHelper.buildAriaLabel(
                        filterLabel,
                        true,
                        hasFocus,
                        isFilterActive(filterButton),
                        pcUiProperty?.selectedAriaLabel ?: "Selected"
                    )
                } else {
                    null
                }
            }
        }
        // Three looks: focused uses the focus colours, or the style with selected false; blurred
        // and active uses the selection colours; blurred and inactive uses the confirm button's
        // normal colours.
        if (hasFocus) {
            if (!CommonUtils.isNullOrEmpty(buttonProperty.styleName) && view != null) {
                ButtonUIHelper.applyButtonStyle(
                    true,
                    view,
                    false,
                    pcUiProperty?.confirmMyChoiceProperty,
                    pcUiProperty?.selectionProperty
                )
            } else if (!CommonUtils.isNullOrEmpty(buttonProperty.focusedBackgroundColor) &&
                !CommonUtils.isNullOrEmpty(buttonProperty.focusedTextColor)
            ) {
                // Focus colours apply only when both focused colours are set; otherwise the view
                // keeps its current look. Color.GREEN is the default passed to the parser.
                view?.background?.setTint(
                    ColorParser.parseColorOrDefault(Color.GREEN, buttonProperty.focusedBackgroundColor)
                )
                if (view is Button) {
                    view.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, buttonProperty.focusedTextColor))
                } else if (view is ImageButton) {
                    ImageViewCompat.setImageTintList(
                        view,
                        ColorStateList.valueOf(
                            ColorParser.parseColorOrDefault(Color.GRAY, buttonProperty.focusedTextColor)
                        )
                    )
                }
            }
        } else {
            if (view != null) {
                // Whether the view is active is read again at blur time, so a range toggled while
                // focused shows as selected once focus leaves.
                if (isFilterActive(view)) {
                    if (!CommonUtils.isNullOrEmpty(buttonProperty.styleName)) {
                        ButtonUIHelper.applyButtonStyle(
                            false,
                            view,
                            true,
                            pcUiProperty?.confirmMyChoiceProperty,
                            pcUiProperty?.selectionProperty
                        )
                    } else {
                        view.background?.setTint(
                            ColorParser.parseColorOrDefault(
                                Color.GREEN,
                                pcUiProperty?.selectionProperty?.selectedBackgroundColor
                            )
                        )
                        if (view is Button) {
                            val textColorAct = pcUiProperty?.selectionProperty?.selectedTextColor
                            view.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, textColorAct))
                        } else if (view is ImageButton) {
                            ImageViewCompat.setImageTintList(
                                view,
                                ColorStateList.valueOf(
                                    ColorParser.parseColorOrDefault(
                                        Color.GRAY,
                                        pcUiProperty?.selectionProperty?.selectedTextColor
                                    )
                                )
                            )
                        }
                    }
                } else {
                    if (!CommonUtils.isNullOrEmpty(buttonProperty.styleName)) {
                        ButtonUIHelper.applyButtonStyle(
                            false,
                            view,
                            false,
                            pcUiProperty?.confirmMyChoiceProperty,
                            pcUiProperty?.selectionProperty
                        )
                    } else {
                        view.background?.setTint(
                            ColorParser.parseColorOrDefault(Color.GREEN, buttonProperty.backgroundColor)
                        )
                        if (view is Button) {
                            view.setTextColor(
                                ColorParser.parseColorOrDefault(Color.GRAY, buttonProperty.resolvedTextColor())
                            )
                        } else if (view is ImageButton) {
                            ImageViewCompat.setImageTintList(
                                view,
                                ColorStateList.valueOf(
                                    ColorParser.parseColorOrDefault(Color.GRAY, buttonProperty.resolvedTextColor())
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips the button's selected state, updates alphabetFilters and selectedAlphabet, and
     * restyles the button. It then refilters the active adapter and resets its focus to row 0.
     */
    fun toggleAlphabetFilter(button: Button, filter: String) {
        button.isSelected = !button.isSelected
        if (!button.isSelected) {
            // Removal happens only when the button goes from selected to unselected, and addition
            // only in the opposite direction, so the list holds no duplicates while it stays in
            // step with the buttons.
            alphabetFilters?.remove(filter)
            val buttonProperty = pcUiProperty?.confirmMyChoiceProperty
            applyFilterButtonColors(
                button,
                false,
                buttonProperty?.backgroundColor,
                buttonProperty?.resolvedTextColor()
            )
            // Keeps selectedAlphabet pointing at a range that is still on. For example, with
            // ["A_F","M_R"] on and "M_R" the selected range, turning off M_R leaves ["A_F"] and
            // selects "A_F". Turning off the last range also falls back to "A_F".
            alphabetFilters?.let { filters ->
                if (filters.isEmpty()) {
                    selectedAlphabet = "A_F"
                } else if (!filters.contains(selectedAlphabet) && !filters.isEmpty()) {
                    selectedAlphabet = filters.last()
                }
            }
        } else {
            selectedAlphabet = filter
            alphabetFilters?.add(filter)
            val selectionProperty = pcUiProperty?.selectionProperty
            applyFilterButtonColors(
                button,
                true,
                selectionProperty?.selectedBackgroundColor,
                selectionProperty?.selectedTextColor
            )
        }

        val vendorsFilteredList: ArrayList<JSONObject>?

        if ("iab".equals(selectedVendorType, ignoreCase = true)) {
            alphabetFilters?.let { iabVendorAdapter?.setFilterFlag(it) }
            vendorsFilteredList = iabVendorAdapter?.getVendorsFilteredList()
            // When the filter leaves no vendors, a placeholder row with the no-results text is
            // appended, row 0 gets focus, and showVendorDetails is called with id "0" at position
            // 0.
            if (vendorsFilteredList != null && vendorsFilteredList.isEmpty()) {
                addEmptyVendorEntry(vendorsFilteredList)
                iabVendorAdapter?.setFocus(0)
                iabVendorAdapter?.notifyDataSetChanged()
                showVendorDetails(0, "0")
            } else {
                iabVendorAdapter?.setFocus(0)
                iabVendorAdapter?.notifyDataSetChanged()
            }
        } else if ("google".equals(selectedVendorType, ignoreCase = true)) {
            alphabetFilters?.let { googleVendorAdapter?.setFilterFlag(it) }
            vendorsFilteredList = googleVendorAdapter?.getVendorsFilteredList()
            // Same empty-result handling for the google adapter.
            if (vendorsFilteredList != null && vendorsFilteredList.isEmpty()) {
                addEmptyVendorEntry(vendorsFilteredList)
                googleVendorAdapter?.setFocus(0)
                googleVendorAdapter?.notifyDataSetChanged()
                showVendorDetails(0, "0")
            } else {
                googleVendorAdapter?.setFocus(0)
                googleVendorAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * With a callback set, only the numeric type reaches the dialog. Without one, the filterType
     * string is passed as the action name to ButtonUIHelper.handleAction.
     */
    fun onActionClick(callbackType: Int, filterType: String) {
        val dialogCallback = callback
        if (dialogCallback != null) {
            dialogCallback.handleButtonClick(callbackType)
            return
        }
        ButtonUIHelper.handleAction(
            activity,
            otPublishersSdk,
            uiEventHelper,
            filterType,
            tvDataUtils
        )
    }

    /**
     * Clears backPressed, so the next dpadKey 24 on an action button refreshes the list instead of
     * restoring detail focus. A null id becomes empty, and showVendorDetails then only records the
     * index.
     */
    fun reloadVendorDetails(index: Int, vendorId: String?) {
        backPressed = false
        showVendorDetails(index, vendorId ?: "")
    }

    @RequiresApi(api = 21)
    fun switchVendorType() {
        try {
            // This comparison is case-sensitive, so any value other than exactly "iab" (even
            // "IAB") counts as google and switches to iab.
            val currentVendorType = if (selectedVendorType == "iab") "iab" else "google"
            if (currentVendorType.equals("google", ignoreCase = true)) {
                selectedVendorType = "iab"
                // Filters are reset before the new adapter is built, so the new list starts with
                // no range selected. Tab and filter colours are reapplied afterwards.
                resetFilters()
                setupIabVendorList()
                pcUiProperty?.let {
                    val buttonProp = it.confirmMyChoiceProperty
                    ButtonUIHelper.applyFocusStyle(false, buttonTab, buttonProp)
                    applyFilterColors(it, buttonProp.backgroundColor, buttonProp.resolvedTextColor())
                }
            } else if (currentVendorType.equals("iab", ignoreCase = true)) {
                selectedVendorType = "google"
                resetFilters()
                setupGoogleVendorList()
                pcUiProperty?.let {
                    val buttonProp = it.confirmMyChoiceProperty
                    ButtonUIHelper.applyFocusStyle(false, buttonTab, buttonProp)
                    applyFilterColors(it, buttonProp.backgroundColor, buttonProp.resolvedTextColor())
                }
            }
        } catch (e: JSONException) {
            // A JSONException while building the new list is logged. selectedVendorType has
            // already changed at that point.
            ErrorLogHelper.log("onKey: error on setIABVendorData , ", e, 6, "TVVendorList")
        }
    }

    fun showFilterDialog() {
        // The fragment and the current purpose map go on the dialog instance. Both UI properties
        // go on VendorListFilterDialog's companion, which every instance shares.
        val vendorListFilterDialog = VendorListFilterDialog()
        val args = Bundle()
        args.putString("TV_PC_CONTENT", "OT_VENDOR_FILTER")
        vendorListFilterDialog.arguments = args
        vendorListFilterDialog.purposesFragment = this
        vendorListFilterDialog.purposeSelections = vendorPurposeMap
        VendorListFilterDialog.filterUiProperty = filterUiProperty
        VendorListFilterDialog.pcProperty = pcUiProperty
        vendorListFilterDialog.show(childFragmentManager, "OT_VENDOR_FILTER")
    }

    @RequiresApi(api = 21)
    fun resetFilters() {
        // Turns off all ranges but leaves selectedAlphabet unchanged. Buttons are recoloured only
        // when pcUiProperty exists.
        alphabetFilters?.clear()
        filterSzButton.isSelected = false
        filterGlButton.isSelected = false
        filterMrButton.isSelected = false
        filterAfButton.isSelected = false
        pcUiProperty?.let { pcProperty ->
            val buttonProp = pcProperty.confirmMyChoiceProperty
            applyButtonColor(buttonProp.backgroundColor, buttonProp.resolvedTextColor(), filterAfButton, pcProperty)
            applyButtonColor(buttonProp.backgroundColor, buttonProp.resolvedTextColor(), filterGlButton, pcProperty)
            applyButtonColor(buttonProp.backgroundColor, buttonProp.resolvedTextColor(), filterMrButton, pcProperty)
            applyButtonColor(buttonProp.backgroundColor, buttonProp.resolvedTextColor(), filterSzButton, pcProperty)
        }
    }

    @RequiresApi(api = 21)
    @Throws(JSONException::class)
    fun setupGoogleVendorList() {
        // Both vendorUtils and the SDK are needed; otherwise the method returns without touching
        // the list.
        val utils = vendorUtils
        val sdk = otPublishersSdk
        if (utils != null && sdk != null) {
            val adapter = GoogleVendorAdapter(utils, this, sdk, context)
            googleVendorAdapter = adapter
            adapter.setOTVendorUtils(utils)
            googleVendorAdapter?.setVendorUi(pcUiProperty)
            googleVendorAdapter?.getVendorsFilteredList()
            vendorList.adapter = googleVendorAdapter
            // The google list hides the purpose filter. Its title uses the google label, and the
            // tab is labelled with the iab label for switching back.
            filterButton.visibility = View.GONE
            vendorListTitle.text = String.format(
                "%s - %s",
                filterUiProperty?.titleText,
                filterUiProperty?.googleVendorsLabel
            )
            buttonTab.text = filterUiProperty?.iabVendorsLabel
            pcUiProperty?.confirmMyChoiceProperty?.let {
                ButtonUIHelper.applyFocusStyle(false, buttonTab, it)
            }

            // Opens the first google entry at position 0, using the first key from names() as the
            // id. An empty or null list opens nothing.
            val vendorObject = otPublishersSdk?.getVendorListUI("google")
            if (vendorObject != null && vendorObject.length() > 0) {
                val vendorNames = vendorObject.names()!!
                val firstVendorName = vendorNames.getString(0)
                showVendorDetails(0, firstVendorName)
            }
        }
    }

    @RequiresApi(api = 21)
    @Throws(JSONException::class)
    fun setupIabVendorList() {
        // Returns without changes unless both vendorUtils and the SDK are set.
        val utils = vendorUtils
        val sdk = otPublishersSdk
        if (utils != null && sdk != null) {
            // filterByPurpose and vendorPurposeMap are handed to the adapter here, so changing
            // them later takes effect only after another setup call.
            val adapter = IabVendorAdapter(
                utils,
                this,
                sdk,
                filterByPurpose,
                vendorPurposeMap,
                context
            )
            iabVendorAdapter = adapter
            adapter.setOTVendorUtils(utils)
            adapter.setVendorUi(pcUiProperty)
            adapter.getVendorsFilteredList()

            vendorList.adapter = iabVendorAdapter
            val visibility =
                filterUiProperty?.filterIconProperty?.visibility ?: View.VISIBLE
            filterButton.visibility = visibility
            vendorListTitle.text = String.format(
                "%s - %s",
                filterUiProperty?.titleText,
                filterUiProperty?.iabVendorsLabel
            )
            buttonTab.text = filterUiProperty?.googleVendorsLabel

            pcUiProperty?.confirmMyChoiceProperty?.let {
                ButtonUIHelper.applyFocusStyle(
                    false,
                    buttonTab,
                    it
                )
            }
            // The first vendor is opened after the adapter is attached, so the detail pane is
            // filled as soon as the list appears.
            loadFirstVendor()
        }
    }

    fun addEmptyVendorEntry(vendorsFilteredList: ArrayList<JSONObject>) {
        // The placeholder is marked IS_EMPTY_OBJECT. A null noResultsText leaves it without a
        // name, because JSONObject.put with a null value removes the key.
        val emptyMessageObject = JSONObject()
        try {
            emptyMessageObject.put(
                "name",
                filterUiProperty?.searchBarProperty?.noResultsText
            )
            emptyMessageObject.put("IS_EMPTY_OBJECT", true)
        } catch (e: JSONException) {
            // A JSONException here is logged, and the placeholder is still appended.
            ErrorLogHelper.log("JSONException : ", e, 3, "TvSDKListFilter")
        }
        vendorsFilteredList.add(emptyMessageObject)
    }

    fun setupBackAccessibility() {
        // Each dismiss path sets the back button to not important for accessibility. Here a posted
        // task turns importance back on after the current frame.
        backButton.post {
            backButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        }

        backButton.contentDescription = pcUiProperty?.backButtonProperty?.contentDescription()
        backButton.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Announces a click action so screen readers offer it on the back icon.
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }

            override fun performAccessibilityAction(
                host: View,
                action: Int,
                args: Bundle?
            ): Boolean {
                // An accessibility click dismisses the sheet the same way the key handlers do;
                // other actions use the default handling.
                return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    backButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
                    dismiss()
                    true
                } else {
                    super.performAccessibilityAction(host, action, args)
                }
            }
        }
    }

    /* What the TV consent dialog (showVendorList), the filter dialog and the delegates set and read. */
    fun setEventListener(listener: OTEventListener?) {
        uiEventHelper = listener
    }

    fun setActionListener(listener: TvConsentDialogFragment?) {
        callback = listener
    }

    fun setOTSdks(sdk: OTPublishersHeadlessSDK) {
        otPublishersSdk = sdk
    }

    /**
     * The public vendorUtils property already generates a JVM setVendorUtils, so this function is
     * renamed for the JVM to avoid a signature clash.
     */
    @JvmName("applyVendorUtils")
    fun setVendorUtils(utils: OTVendorUtils?) {
        vendorUtils = utils
    }

    /** Opens the IAB list filtered by the purposes of map (group id to IAB purpose id). */
    fun setIsPurposeMode(isPurposeMode: Boolean) {
        // Read only when setupIabVendorList builds the adapter and by loadFirstVendor.
        filterByPurpose = isPurposeMode
    }

    fun setVendorList(map: HashMap<*, *>) {
        // Builds a new map with each key and value converted by toString, so a null key or value
        // becomes the string "null". Adapters built earlier keep the map they were given.
        vendorPurposeMap = HashMap(map.entries.associate { it.key.toString() to it.value.toString() })
    }

    /** "iab" or "google". */
    fun setVendorType(vendorType: String) {
        selectedVendorType = vendorType
    }

    companion object {
        /**
         * Initial lastFocusedIndex, which is the first row of the list.
         */
        const val DEFAULT_FOCUS_INDEX = 0
    }
}
