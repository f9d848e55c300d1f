/*
 * Renders a consent banner for TV and drives its D-pad focus. onCreateView parses a
 * BannerUIProperty, binds the views, registers this fragment as key and focus listener and calls
 * setupBannerUI, which styles text, logo, buttons, close control and QR code. A runnable posted
 * from setupBannerUI runs after layout, measures whether the detail text overflows and rewires
 * nextFocus ids by overflow, an href in the description, accessibility and button layout.
 * onViewCreated locks DOWN on the last visible detail view and records the first one. Three
 * redirector views pass focus on using shared state such as lastFocusedButtonIndex, and keys
 * resolved to DPAD_LEFT reach the hosting dialog.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.LogMessageBuilder
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Helper.NetworkLogHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.NetworkUtils
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Internal.PolicyUtils
import com.lansano.otpublishers.headless.Internal.profile.ActiveProfileStore
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.extensions.ImageLoader
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.ConsentUiParser
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils

import androidx.appcompat.view.ContextThemeWrapper as ThemedContextWrapper

import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

/**
 * Serves as its own View.OnKeyListener and View.OnFocusChangeListener, so onKey and onFocusChange
 * below each branch on the id of the view that fired. Because onCreate retains the instance,
 * fields keep their values across recreation while the views are bound again in onCreateView.
 */
class BannerTVFragment : Fragment(), View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * Each lateinit view is assigned in onCreateView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnVendorListLinkTV: Button
    lateinit var btnCloseText: Button
    lateinit var qrCode: ImageView
    lateinit var tvBannerTitle: TextView
    lateinit var tvBannerDesc: TextView
    lateinit var btnAcceptTV: Button
    lateinit var btnRejectTV: Button
    lateinit var btnManagePrefTV: Button
    lateinit var bannerBGLayout: RelativeLayout
    lateinit var buttonLayoutBottom: LinearLayout
    lateinit var linearLayoutButtonRight: LinearLayout
    lateinit var closeLayout: LinearLayout
    lateinit var qrCodeLyt: LinearLayout
    lateinit var qrCodeText: TextView
    lateinit var nestedScrollView: NestedScrollView
    /**
     * These three views are only ever reached through nextFocus ids; the listeners installed in
     * setFocusListeners pass focus on as soon as one of them gains it, so each works as a bridge
     * that picks the real target at the moment focus arrives.
     */
    lateinit var downButtonRedirectorView: View
    lateinit var rightFocusRedirectorView: View
    lateinit var iabTitle: TextView
    lateinit var movingFocusFromButtonView: View
    /**
     * Assigned in onViewCreated to the first visible TextView in focusableViews and reassigned by
     * the listeners from makeViewsFocusable whenever a detail view gains focus; the out-of-button
     * bridge and focusFromButtonLayout return focus to it.
     */
    lateinit var firstFocusedDetailViewItem: TextView
    /**
     * One-shot flag: requestInitialFocus sets it when focusedButtonType is 1, and the next pass
     * through the out-of-button bridge or focusFromButtonLayout clears it and focuses
     * nestedScrollView instead of firstFocusedDetailViewItem.
     */
    var shouldFocusScrollView = false
    lateinit var iabDesc: TextView
    lateinit var progressBar: LinearLayout

    /**
     * Holds the hosting activity. Inside this class the name context resolves to this field rather
     * than Fragment's own context property, and it is null whenever the fragment has no activity.
     */
    private var context: FragmentActivity? = null
    /**
     * Receives the button actions from onKey; while it is null those key presses have no effect.
     * Set through setFocusListener.
     */
    var focusListener: TvConsentDialogFragment? = null

    lateinit var bannerClose: ImageButton
    /**
     * Chooses the control that gets initial focus: 0, the default, picks the first visible button
     * through focusFirstVisibleButton and also lets onViewCreated announce the title; 1 and 2 are
     * handled by requestInitialFocus. Read from the OT_TV_FOCUSED_BTN argument.
     */
    var focusedButtonType: Int = 0
    lateinit var bannerLogo: ImageView
    /**
     * True when a close control is available: the post-layout runnable in setupBannerUI sets it
     * from the close button configuration, and focusFirstVisibleButton sets it when focus falls
     * through to a close control. When it is false and there is no overflow and no href,
     * nestedScrollView is made unfocusable.
     */
    var isCloseButtonFocused: Boolean = false
    lateinit var bannerDescriptionTextAfterTitle: TextView
    var otConfiguration: OTConfiguration? = null
    lateinit var bannerDescriptionTextAfterDesc: TextView
    /**
     * Starts true and is only replaced after layout by the runnable posted in setupBannerUI, so
     * anything that reads it before then, such as focusFromButtonLayout, treats the content as
     * scrollable.
     */
    var isContentOverflowing = true
    lateinit var bannerDescriptionTextAfterDPD: TextView
    /**
     * Set in setupBannerUI when the configured button position is bottom; many of the focus rules
     * in this class branch on it.
     */
    var isBottomButtonLayout: Boolean = false
    lateinit var closeIconText: TextView
    /**
     * Index of the last button that gained focus: 1 Accept, 2 Reject, 3 Manage Preferences, 4
     * Vendor list link, as set in onFocusChange. focusButtonByIndex maps it back to a view, and 0
     * means no button has had focus yet.
     */
    var lastFocusedButtonIndex = 0
    /**
     * Detail-pane views in layout order, the scroll view first; onViewCreated scans it from the
     * end to lock DOWN on the last visible view and from the start to find the first visible
     * TextView, and onCreateView sets LEFT and RIGHT on all of them.
     */
    val focusableViews = ArrayList<View>()
    var accessibilityHelper: AccessibilityHelper? = null

    /**
     * Replaced by the ConsentUiParser result in onCreateView; the default instance only covers
     * reads that happen before that.
     */
    var bannerUIProperty: BannerUIProperty? = BannerUIProperty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, so the fields below keep their values
        // across recreation; onCreateView takes the current activity and views again.
        retainInstance = true
        // onCreate is not called again for a retained instance, so onCreateView assigns this field
        // once more to pick up the new activity after recreation.
        context = activity
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutId = R.layout.fragment_ot_tv_banner
        context = activity
        // A retained instance would otherwise keep the views of the previous layout in the list,
        // and the scans in onViewCreated would then inspect detached views.
        focusableViews.clear()

        // When CommonUtils asks for it, inflation goes through a clone of the inflater wrapped in
        // R.style.OTSDKTheme, so the layout resolves theme attributes from that style instead of
        // the host activity's theme.
        val v: View = if (CommonUtils.shouldUseOTTheme(context!!)) {
            val contextThemeWrapper = ThemedContextWrapper(context!!, R.style.OTSDKTheme)
            val localInflater = inflater.cloneInContext(contextThemeWrapper)
            localInflater.inflate(layoutId, container, false)
        } else {
            inflater.inflate(layoutId, container, false)
        }


        //Consent UI Property initialization
        bannerUIProperty =
            ConsentUiParser(22, context!!).parseBannerProperty(false)

        //init all the views here
        nestedScrollView = v.findViewById(R.id.banner_detail_pane_tv)
        // The order of these add calls becomes the list order that onViewCreated relies on; moving
        // a line changes which view counts as the first or last visible one.
        focusableViews.add(nestedScrollView)
        bannerDescriptionTextAfterTitle = v.findViewById(R.id.banner_ad_after_title_tv)
        focusableViews.add(bannerDescriptionTextAfterTitle)
        tvBannerDesc = v.findViewById(R.id.banner_desc_tv)
        focusableViews.add(tvBannerDesc)
        bannerDescriptionTextAfterDesc = v.findViewById(R.id.banner_ad_after_desc_tv)
        focusableViews.add(bannerDescriptionTextAfterDesc)
        iabTitle = v.findViewById(R.id.banner_iab_title_tv)
        focusableViews.add(iabTitle)
        iabDesc = v.findViewById(R.id.banner_iab_desc_tv)
        focusableViews.add(iabDesc)
        bannerDescriptionTextAfterDPD = v.findViewById(R.id.banner_ad_after_dpd_tv)
        focusableViews.add(bannerDescriptionTextAfterDPD)
        btnAcceptTV = v.findViewById(R.id.btn_accept_TV)
        btnRejectTV = v.findViewById(R.id.btn_reject_TV)
        btnManagePrefTV = v.findViewById(R.id.btn_mp_TV)
        tvBannerTitle = v.findViewById(R.id.banner_title_tv)
        bannerBGLayout = v.findViewById(R.id.ot_banner_main)
        bannerClose = v.findViewById(R.id.tv_close_banner)
        bannerLogo = v.findViewById(R.id.ot_tv_banner_logo)
        btnVendorListLinkTV = v.findViewById(R.id.btn_VL_link_TV)
        btnCloseText = v.findViewById(R.id.tv_close_banner_text)
        buttonLayoutBottom = v.findViewById(R.id.button_layout_bottom)
        linearLayoutButtonRight = v.findViewById(R.id.button_layout)
        qrCodeLyt = v.findViewById(R.id.tv_qr_code_banner)
        qrCode = v.findViewById(R.id.qrcode_img_tv_banner)
        qrCodeText = v.findViewById(R.id.tv_qr_code_text_banner)
        closeLayout = v.findViewById(R.id.tv_close_frame)
        closeIconText = v.findViewById(R.id.ot_tv_close_icon_text)

        downButtonRedirectorView = v.findViewById(R.id.banner_detail_down_focus_redirector)
        rightFocusRedirectorView = v.findViewById(R.id.banner_accessibility_focus_bridge_right)
        movingFocusFromButtonView = v.findViewById(R.id.banner_accessibility_out_of_button)
        progressBar = v.findViewById(R.id.ot_progress_banner)

        // Listeners go on before setupBannerUI, because setupBannerUI requests focus on buttons
        // and onFocusChange must already be attached to record lastFocusedButtonIndex and apply
        // the focus style for that first focus.
        setFocusListeners()

        // Without the argument focusedButtonType stays 0, and the first visible button gets focus.
        if (arguments != null && requireArguments().containsKey("OT_TV_FOCUSED_BTN")) {
            focusedButtonType = requireArguments().getInt("OT_TV_FOCUSED_BTN")
        }

        // Must exist before setupBannerUI, whose posted runnable dereferences it with the non-null
        // assertion.
        accessibilityHelper = AccessibilityHelper()
        setupBannerUI()

        // LEFT from the title stays on it. RIGHT stays on it too when no close control is visible,
        // checked here after setupBannerUI has set the close visibilities.
        tvBannerTitle.nextFocusLeftId = tvBannerTitle.id
        if (!hasVisibleCloseControl()) {
            tvBannerTitle.nextFocusRightId = tvBannerTitle.id
        }
        // RIGHT from detail views: with side buttons it always goes to the right bridge. With
        // bottom buttons it goes to the bridge when a close control is visible, or when an
        // accessibility manager exists and the QR code shows; otherwise it is locked on the view.
        // Example: bottom layout, no close control and no QR code, so iabDesc keeps focus on
        // RIGHT.
        focusableViews.forEach { view ->
            if (!isBottomButtonLayout) {
                view.nextFocusRightId = R.id.banner_accessibility_focus_bridge_right
            } else {
                if (hasVisibleCloseControl()) {
                    view.nextFocusRightId = R.id.banner_accessibility_focus_bridge_right
                } else if (accessibilityHelper?.getAccessibilityManager(context!!) != null && isQrCodeVisible()) {
                    view.nextFocusRightId = R.id.banner_accessibility_focus_bridge_right
                } else {
                    view.nextFocusRightId = view.id
                }
            }
        }
        // LEFT is locked on every detail view, so focus never leaves the detail pane through its
        // left edge.
        focusableViews.forEach { view ->
            view.nextFocusLeftId = view.id
        }
        val accessibilityDelegate = BannerAccessibilityDelegate()
        v.accessibilityDelegate = accessibilityDelegate
        return v
    }

    /**
     * Attaches this fragment as key listener to ten views and as focus listener to seven controls,
     * then installs the three bridge listeners. onKey acts on only six of those ids; for the
     * others it returns false and leaves the event to normal handling.
     */
    fun setFocusListeners() {
        btnAcceptTV.setOnKeyListener(this)
        btnRejectTV.setOnKeyListener(this)
        btnManagePrefTV.setOnKeyListener(this)
        bannerClose.setOnKeyListener(this)
        btnVendorListLinkTV.setOnKeyListener(this)
        btnCloseText.setOnKeyListener(this)
        qrCode.setOnKeyListener(this)
        qrCodeText.setOnKeyListener(this)
        nestedScrollView.setOnKeyListener(this)
        closeLayout.setOnKeyListener(this)
        closeLayout.onFocusChangeListener = this
        btnAcceptTV.onFocusChangeListener = this
        btnRejectTV.onFocusChangeListener = this
        btnManagePrefTV.onFocusChangeListener = this
        btnVendorListLinkTV.onFocusChangeListener = this
        btnCloseText.onFocusChangeListener = this
        bannerClose.onFocusChangeListener = this

        // Reaching the down redirector sends focus straight to the button remembered in
        // lastFocusedButtonIndex. Example: Reject had focus last, index 2, so DOWN from the last
        // detail view lands on btnRejectTV; with index 0 it goes through focusFirstVisibleButton.
        downButtonRedirectorView.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                if (hasFocus) {
                    OTLogger.log("OTBannerTVFragment", Log.DEBUG, "Forwarding focus from Banner detail page.")
                    focusButtonByIndex(lastFocusedButtonIndex)
                }
            }

        // Picks the target of a RIGHT move out of the detail pane. In the bottom layout the QR
        // code wins when an accessibility manager exists and it is visible, then the close text,
        // then the close icon; in every other case focus goes back to the last focused button.
        rightFocusRedirectorView.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    OTLogger.log(
                        "OTBannerTVFragment",
                        Log.DEBUG,
                        "Forwarding focus to right side of banner view."
                    )
                    if (isBottomButtonLayout && context != null &&
                        accessibilityHelper?.getAccessibilityManager(
                            context!!
                        ) != null && isQrCodeVisible()
                    ) {
                        qrCodeLyt.requestFocus()
                    } else if (isBottomButtonLayout && hasVisibleCloseControl()) {
                        if (btnCloseText.visibility == View.VISIBLE) {
                            btnCloseText.requestFocus()
                        } else if (bannerClose.visibility == View.VISIBLE) {
                            bannerClose.requestFocus()
                        }
                    } else {
                        focusButtonByIndex(lastFocusedButtonIndex)
                    }
                }
            }

        // Handles every nextFocus id that points at banner_accessibility_out_of_button, as set on
        // buttons, close controls, the QR code and the title. In the bottom layout
        // focusFromButtonLayout decides; otherwise a pending shouldFocusScrollView wins once, and
        // after that focus goes to the remembered detail item.
        movingFocusFromButtonView.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                if (hasFocus) {
                    OTLogger.log(
                        "OTBannerTVFragment",
                        Log.DEBUG,
                        "Moving focus from outside the button view"
                    )
                    if (isBottomButtonLayout) {
                        focusFromButtonLayout()
                    } else if (shouldFocusScrollView) {
                        shouldFocusScrollView = false
                        nestedScrollView.requestFocus()
                    } else {
                        // Fails fast while no detail item has been recorded yet
                        firstFocusedDetailViewItem
                        // Posting defers the request to a later pass of the main loop, after the
                        // current focus change has been dispatched, and the focused event lets
                        // accessibility services report the item.
                        nestedScrollView.post {
                            firstFocusedDetailViewItem.requestFocus()
                            firstFocusedDetailViewItem.sendAccessibilityEvent(
                                AccessibilityEvent.TYPE_VIEW_FOCUSED
                            )
                        }
                    }
                }
            }
    }

    /**
     * Reads live view visibility, so the answer depends on setupBannerUI having applied the close
     * configuration first.
     */
    fun hasVisibleCloseControl(): Boolean {
        return btnCloseText.visibility == View.VISIBLE || bannerClose.visibility == View.VISIBLE
    }

    /**
     * Also a live view check, meaningful only after setupBannerUI has set the visibility of
     * qrCodeLyt.
     */
    fun isQrCodeVisible(): Boolean = qrCodeLyt.visibility == View.VISIBLE

    /**
     * Applies the parsed configuration to the views, sets initial focus and posts the post-layout
     * focus wiring. Order matters: buttons are moved before they are styled, visibilities are set
     * before the focus requests that read them, and the posted runnable waits for measured sizes.
     * The configured part sits inside bannerUIProperty?.let, so with a null property the logo,
     * colors, button styles, close control, QR code and first focus request are skipped.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun setupBannerUI() {
        //Setting button layout and adding all buttons
        if (bannerUIProperty?.buttonLayoutPosition?.equals("bottom", true) == true) {
            // The bottom position is matched ignoring case; a missing position takes the side
            // layout branch.
            isBottomButtonLayout = true
            buttonLayoutBottom.visibility = View.VISIBLE

            // All four buttons get weight 1 with MATCH_PARENT width, so the row splits its width
            // evenly. The first three share one params object with a 12 px right margin, as
            // setMargins takes pixels; the vendor link, added last, has no margin, so no gap
            // trails the row.
            val normalButtonLayoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            normalButtonLayoutParams.weight = 1f
            normalButtonLayoutParams.setMargins(0, 0, 12, 0)
            normalButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL

            val moreButtonLayoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            moreButtonLayoutParams.weight = 1f
            moreButtonLayoutParams.setMargins(0, 0, 0, 0)
            moreButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL

            // A view that still has a parent cannot be added to another ViewGroup; addView would
            // throw IllegalStateException, so each button leaves the side layout first.
            linearLayoutButtonRight.removeView(btnAcceptTV)
            linearLayoutButtonRight.removeView(btnRejectTV)
            linearLayoutButtonRight.removeView(btnManagePrefTV)
            linearLayoutButtonRight.removeView(btnVendorListLinkTV)

            // Adding order fixes the left-to-right order Accept, Reject, Manage Preferences,
            // Vendor list link, which the RIGHT locking in the posted runnable follows.
            buttonLayoutBottom.addView(btnAcceptTV, normalButtonLayoutParams)
            buttonLayoutBottom.addView(btnRejectTV, normalButtonLayoutParams)
            buttonLayoutBottom.addView(btnManagePrefTV, normalButtonLayoutParams)
            buttonLayoutBottom.addView(btnVendorListLinkTV, moreButtonLayoutParams)
        } else {
            // Side layout: the bottom row is removed from layout and the buttons stay in the
            // inflated right-hand layout.
            buttonLayoutBottom.visibility = View.GONE
            linearLayoutButtonRight.visibility = View.VISIBLE
        }

        // Each call hides its view when the configured text is empty and leaves the view untouched
        // when the property itself is null.
        applyTextPropertyInternal(tvBannerTitle, bannerUIProperty?.titleTextProperty)
        applyTextPropertyInternal(tvBannerDesc, bannerUIProperty?.descriptionTextProperty)
        applyTextPropertyInternal(iabTitle, bannerUIProperty?.iabTitleTextProperty)
        applyTextPropertyInternal(iabDesc, bannerUIProperty?.iabDescriptionTextProperty)
        val descriptionPosition = bannerUIProperty?.additionalDescriptionPosition
        val descriptionTextInfo = bannerUIProperty?.additionalDescriptionTextProperty
        if (descriptionTextInfo != null) {
            // The extra description needs non-empty text and a showText value equal to "true" in
            // any letter case; String.valueOf(true) supplies that literal.
            if (!CommonUtils.isNullOrEmpty(descriptionTextInfo.text) && java.lang.String.valueOf(true)
                    .equals(descriptionTextInfo.showText, ignoreCase = true)
            ) {
                // The position picks one of three prepared views; any other value, null included,
                // uses the view after the description. Example: "AfterDPD" shows
                // bannerDescriptionTextAfterDPD and the other two keep their inflated state.
                val descriptionView = when (descriptionPosition) {
                    "AfterTitle" -> bannerDescriptionTextAfterTitle
                    "AfterDPD" -> bannerDescriptionTextAfterDPD
                    else -> bannerDescriptionTextAfterDesc // Default to AfterDescription
                }

                descriptionView.visibility = View.VISIBLE
                descriptionView.setTextColor(Color.parseColor(descriptionTextInfo.textColor))

                context?.let { ctx ->
                    FontUtils.setHtmlText(
                        ctx, descriptionView,
                        descriptionTextInfo.text
                    )
                }
            }
        }

        // Everything from the logo to the first focus request runs only when a configuration was
        // parsed.
        bannerUIProperty?.let { bannerConfig ->
            //setting logo
            if (bannerConfig.logoProperty.shouldShowLogo()) run logo@{
                // The run block is labeled logo, so return@logo below leaves only the logo loading
                // and not the rest of setupBannerUI.
                val ctx: Context? = context
                // Offline mode decides whether the logo comes from OTConfiguration instead of the
                // network. With CMP enabled CmpConsentHelper answers; otherwise the
                // OTT_LOAD_OFFLINE_DATA flag is read, default false, from the profile preferences
                // when multi-profile is on and from the default user preferences when it is off.
                val isOfflineMode: Boolean = if (CmpConsentHelper.isCmpEnabled) {
                    CmpConsentHelper.isOfflineDataEnabled(ctx)
                } else {
                    // ctx!! throws NullPointerException when the fragment has no activity.
                    val defaultPreferences = ctx!!.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                    OTLogger.log("OTCMP", Log.ERROR, "OTT_DEFAULT_USER called with cmp flow, check the flow")
                    // These three locals feed the final expression of this branch, which chooses
                    // the preferences that hold OTT_LOAD_OFFLINE_DATA.
                    var isMultiProfile = false
                    var cmpProfilePreferences: SharedPreferences? = null
                    var ottProfilePreferences: SharedPreferences? = null
                    if (CmpConsentHelper.isCmpEnabled && MultiProfileHelper.isMultiProfileEnabled(
                            false,
                            OTDefaultPreferences(
                                ctx,
                                if (CmpConsentHelper.isCmpEnabled) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER",
                                Context.MODE_PRIVATE
                            ).getPreferences(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $profileId")
                        cmpProfilePreferences = DualSharedPreferences(ctx, defaultPreferences, profileId)
                        isMultiProfile = true
                    } else if (MultiProfileHelper.isMultiProfileEnabled(
                            false,
                            OTDefaultPreferences(
                                ctx,
                                if (CmpConsentHelper.isCmpEnabled) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER",
                                Context.MODE_PRIVATE
                            ).getPreferences(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        ottProfilePreferences = DualSharedPreferences(ctx, defaultPreferences, profileId)
                        isMultiProfile = true
                    }

                    val cmpDefaultPreferences = ctx.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                    if (CmpConsentHelper.isCmpEnabled && MultiProfileHelper.isMultiProfileEnabled(
                            false,
                            OTDefaultPreferences(
                                ctx,
                                if (CmpConsentHelper.isCmpEnabled) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER",
                                Context.MODE_PRIVATE
                            ).getPreferences(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val profileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        val nameBuilder = LogMessageBuilder.logAndCreate(
                            "activeprofileId = ",
                            profileId,
                            Log.DEBUG,
                            "OTCMP",
                            "com.lansano.otpublishers.headless.preference.OT_CMP_USER."
                        )
                        val profileStore = ActiveProfileStore(ctx)
                        val profileKey = profileStore.getProfileIdentifier(profileId)
                        val profilePreferences = ctx.getSharedPreferences(
                            nameBuilder.append(profileKey ?: profileStore.getDefaultProfileIdentifier()).toString(),
                            Context.MODE_PRIVATE
                        )
                        cmpDefaultPreferences.edit()
                        profilePreferences.edit()
                    } else if (MultiProfileHelper.isMultiProfileEnabled(
                            false,
                            OTDefaultPreferences(
                                ctx,
                                if (CmpConsentHelper.isCmpEnabled) ".OT_CMP_DEFAULT_USER" else "OTT_DEFAULT_USER",
                                Context.MODE_PRIVATE
                            ).getPreferences(),
                            "OT_ENABLE_MULTI_PROFILE"
                        )
                    ) {
                        val profileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                        val nameBuilder =
                            StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_")
                        val profileStore = ActiveProfileStore(ctx)
                        val profileKey = profileStore.getProfileIdentifier(profileId)
                        val profilePreferences = ctx.getSharedPreferences(
                            nameBuilder.append(profileKey ?: profileStore.getDefaultProfileIdentifier()).toString(),
                            Context.MODE_PRIVATE
                        )
                        cmpDefaultPreferences.edit()
                        profilePreferences.edit()
                    }
                    (if (CmpConsentHelper.isCmpEnabled && isMultiProfile) cmpProfilePreferences!!
                    else if (isMultiProfile) ottProfilePreferences!!
                    else defaultPreferences).getBoolean("OTT_LOAD_OFFLINE_DATA", false)
                }
                // Offline: the drawable from getPcLogo is shown if one was configured; otherwise
                // bannerLogo keeps what the layout gave it and nothing is fetched.
                if (isOfflineMode) {
                    otConfiguration?.let {
                        if (it.getPcLogo() != null) {
                            bannerLogo.setImageDrawable(otConfiguration?.getPcLogo())
                        }
                    }
                } else {
                    // When NetworkUtils asks for a connectivity check, a missing active network
                    // counts as disconnected, because the safe call then yields null, which is not
                    // equal to true.
                    if (NetworkUtils.isConnectivityCheckRequired(context)) {
                        val isConnected =
                            (context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnectedOrConnecting == true
                        NetworkLogHelper.logValue("isConnected = ", isConnected, Log.INFO, "NWUtils")
                        if (!isConnected) {
                            otConfiguration?.let {
                                if (it.getPcLogo() != null) {
                                    bannerLogo.setImageDrawable(it.getPcLogo())
                                }
                            }
                            // Disconnected: after the same drawable fallback as offline mode, the
                            // labeled return skips the URL load below.
                            return@logo
                        }
                    }
                    val logoUrl = bannerConfig.logoProperty.getLogoUrl()
                    var proxyDomainUrl: String? = null
                    // A logo URL that java.net.URL cannot parse only loses the proxy:
                    // proxyDomainUrl stays null and ImageLoader still receives the direct logoUrl
                    // together with the placeholder drawable.
                    try {
                        val proxyType = OTProxyType.BannerLogo(URL(logoUrl))
                        proxyDomainUrl =
                            OTCustomConfigurator.getProxyDomainURLString(proxyType)
                    } catch (e: MalformedURLException) {
                        OTLogger.log(
                            "TV_BANNER",
                            Log.ERROR,
                            "Error while fetching Banner Logo using proxy" + e.message
                        )
                        proxyDomainUrl = null
                    }
                    ImageLoader.loadImage(
                        R.drawable.ot_tv_banner_logo_placeholder,
                        10000,
                        bannerLogo,
                        proxyDomainUrl,
                        logoUrl, "Banner"
                    )
                }
            }

            // Set background color
            bannerBGLayout.setBackgroundColor(Color.parseColor(bannerConfig.backgroundColor))
            // The bottom button row takes the banner background too, so it matches the banner
            // whenever it is visible.
            buttonLayoutBottom.setBackgroundColor(Color.parseColor(bannerConfig.backgroundColor))

            // Apply the styles of the accept, reject and preferences buttons
            ButtonUIHelper.applyButtonStyle(
                bannerConfig.acceptAllButtonProperty,
                btnAcceptTV
            )
            ButtonUIHelper.applyButtonStyle(
                bannerConfig.rejectAllButtonProperty,
                btnRejectTV
            )
            ButtonUIHelper.applyButtonStyle(
                bannerConfig.showPreferencesButtonProperty,
                btnManagePrefTV
            )

            // Vendor link button
            bannerConfig.vendorListLinkButtonProperty?.let {
                // The vendor list link is styled only when its property is configured; otherwise
                // it keeps the style from the layout.
                ButtonUIHelper.applyButtonStyle(
                    it,
                    btnVendorListLinkTV
                )
            }

            // The unfocused style of the close icon borrows the Accept All button property, and
            // onFocusChange does the same for the focused style.
            val btCloseBtn = bannerConfig.closeButtonProperty
            //Apply close icon properties
            applyCloseButtonProperty(false, bannerConfig.acceptAllButtonProperty)
            //Set close button ui
            if (btCloseBtn.closeTextButtonProperty?.getButtonVisibility() == View.VISIBLE
                || btCloseBtn.showAsLink
                || btCloseBtn.closeIconProperty.visibility == View.VISIBLE
            ) {
                // The close frame shows when the text button is visible, link mode is on or the
                // icon is visible, and collapses otherwise so it takes no space.
                closeLayout.visibility = View.VISIBLE
            } else {
                closeLayout.visibility = View.GONE
            }
            closeIconText.text = btCloseBtn.closeIconProperty.getLabel()
            // The icon and its label share one visibility, and the label doubles as the icon's
            // content description for accessibility services.
            bannerClose.visibility = btCloseBtn.closeIconProperty.visibility
            closeIconText.visibility = btCloseBtn.closeIconProperty.visibility
            bannerClose.contentDescription = btCloseBtn.closeIconProperty.getLabel()

            // The close text button appears only with non-empty text; showAsLink picks link
            // styling against the banner background instead of the button style. With empty text
            // btnCloseText keeps its inflated visibility.
            if (!CommonUtils.isNullOrEmpty(btCloseBtn.closeTextButtonProperty.getText())) {
                btnCloseText.text = btCloseBtn.closeTextButtonProperty.getText()
                btnCloseText.visibility = View.VISIBLE
                if (!btCloseBtn.showAsLink)
                    ButtonUIHelper.applyButtonStyle(
                        btCloseBtn.closeTextButtonProperty,
                        btnCloseText
                    )
                else {
                    ButtonUIHelper.applyLinkButtonStyle(
                        btnCloseText, btCloseBtn.closeTextButtonProperty.getTextColor(),
                        bannerConfig.backgroundColor
                    )
                }
            }
            // The QR code part is wrapped so that any exception, such as Color.parseColor
            // rejecting a color string, is logged and the rest of the banner still appears;
            // qrCodeLyt keeps whatever visibility was set before the failure.
            try {
                val showQrCode: Boolean
                val bannerQRCodeConfig = bannerConfig.policyLinkProperty
                val qrCodeUrl = bannerQRCodeConfig.url
                val isQRCodeEnabledFromPolicy = PolicyUtils.parseBoolean(bannerQRCodeConfig.qrCodeEnabled)
                // All three conditions must hold: the policy flag parses as true, the URL is
                // non-empty, and MobileDataUtils allows it for OT_BANNER. Example: flag true and
                // URL set, but MobileDataUtils declines, so the layout becomes GONE.
                showQrCode = isQRCodeEnabledFromPolicy && !CommonUtils.isNullOrEmpty(qrCodeUrl) &&
                        MobileDataUtils.shouldShowQRCode(activity, "OT_BANNER")
                qrCodeLyt.visibility = if (showQrCode) View.VISIBLE else View.GONE

                if (showQrCode) {
                    // With an accessibility manager present, the QR layout becomes focusable and
                    // important for accessibility so those services can reach and read it; without
                    // one it stays as inflated.
                    if (context != null && accessibilityHelper != null && accessibilityHelper!!.getAccessibilityManager(
                            context!!
                        ) != null
                    ) {
                        qrCodeLyt.isFocusable = true
                        qrCodeLyt.isFocusableInTouchMode = true
                        qrCodeLyt.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    }
                    // The right-hand layout is shown whenever the QR code is, in either button
                    // layout.
                    linearLayoutButtonRight.visibility = View.VISIBLE
                    activity?.let {
                        OTQRCodeUtils.displayQRCode(
                            qrCodeUrl,
                            it,
                            bannerConfig.backgroundColor,
                            bannerConfig.descriptionTextProperty.textColor,
                            qrCode
                        )
                    }
                    val qrCodeTextData = bannerQRCodeConfig.qrCodeTextProperty.text
                    // The QR caption is replaced only by non-empty text; otherwise the caption
                    // from the layout remains.
                    qrCodeTextData?.let {
                        val qrCodeText1 = it.takeUnless { text -> CommonUtils.isNullOrEmpty(text) }
                        qrCodeText1?.let { this@BannerTVFragment.qrCodeText.text = it }
                    }
                    // The caption takes the description text color when set, the same color passed
                    // to displayQRCode above.
                    bannerConfig.descriptionTextProperty.textColor?.let {
                        val qrCodeTextColor = it.takeUnless { color -> CommonUtils.isNullOrEmpty(color) }
                        qrCodeTextColor?.let { color ->
                            qrCodeText.setTextColor(Color.parseColor(color))
                        }
                    }
                    qrCodeText.text?.let {
                        // The <X> placeholder of the aria label, matched in any case, becomes the
                        // caption. Example: label "Scan <x> to read it" with caption "Privacy
                        // Policy" gives "Scan Privacy Policy to read it".
                        qrCodeLyt.contentDescription = bannerConfig.qrCodeAriaLabel.replace("<X>", it.toString(), true)
                    }
                }

            } catch (e: Exception) {
                ErrorLogHelper.log(
                    "setQRCodeIfConfigured() : ",
                    e,
                    Log.ERROR,
                    "TV_BANNER"
                )
            }
            // Type 0 picks the first visible button; any other type goes through
            // requestInitialFocus, which acts only for 1 and 2.
            if (focusedButtonType == 0) {
                focusFirstVisibleButton(btCloseBtn)
            } else {
                requestInitialFocus()
            }
        }
        // Posting delays this block until after layout, so measuredHeight and height hold real
        // values; each focus rule below also relies on the visibilities set above.
        nestedScrollView.post {
            val descriptionViews = listOf(
                tvBannerDesc,
                tvBannerTitle,
                iabDesc,
                iabTitle,
                bannerDescriptionTextAfterDesc,
                bannerDescriptionTextAfterDPD,
                bannerDescriptionTextAfterTitle
            )
            val totalHeight = descriptionViews.sumOf { it.measuredHeight.toDouble() }
            // The summed measured heights, which already follow the font scale, are compared with
            // the scroll view's height. Example: views totalling 520 px overflow a 480 px pane.
            // This runs after layout, so measured sizes are known.
            isContentOverflowing =
                totalHeight > nestedScrollView.height
            // A description containing the substring href is treated like overflowing content: it
            // keeps the detail pane reachable by focus even when the text fits.
            context?.let { ctx ->
                val hasPrivacyPolicyLink =
                    bannerUIProperty?.descriptionTextProperty?.text?.contains("href") == true

                val isA11yEnabled = accessibilityHelper?.getAccessibilityManager(ctx) != null
                // The pane must be reachable when content overflows, a link exists or
                // accessibility is on. Example: no overflow and no href, but an accessibility
                // manager exists, so shouldScrollView is true.
                val shouldScrollView = isContentOverflowing || hasPrivacyPolicyLink || isA11yEnabled
                if (accessibilityHelper!!.getAccessibilityManager(ctx) == null) {
                    if (isContentOverflowing || hasPrivacyPolicyLink) {
                        //When accessibility is off and content overflows or a privacy link is present, LEFT from the close button leaves the button area
                        btnCloseText.nextFocusLeftId = R.id.banner_accessibility_out_of_button
                        bannerClose.nextFocusLeftId =
                            R.id.banner_accessibility_out_of_button
                    }
                }

                if (accessibilityHelper!!.getAccessibilityManager(ctx) == null && !isContentOverflowing && !hasPrivacyPolicyLink) {
                    //When content is not overflow and accessibility is off the focus should be locked on close button
                    btnCloseText.nextFocusLeftId = btnCloseText.id
                    bannerClose.nextFocusLeftId = bannerClose.id
                }

                if (isA11yEnabled) {
                    //When accessibility is on, LEFT from the close button moves to the banner title
                    btnCloseText.nextFocusLeftId = R.id.banner_title_tv
                    bannerClose.nextFocusLeftId =
                        R.id.banner_title_tv
                    //and UP from the close button stays on it
                    btnCloseText.nextFocusUpId = btnCloseText.id
                    bannerClose.nextFocusUpId = bannerClose.id
                }
                // With accessibility on and the QR code shown, RIGHT stays on the QR code, and
                // LEFT leaves for the detail pane only when the pane should take focus.
                if (isA11yEnabled && isQrCodeVisible()) {
                    if (shouldScrollView) {
                        qrCodeLyt.nextFocusLeftId = R.id.banner_accessibility_out_of_button
                    }
                    qrCodeLyt.nextFocusRightId = qrCodeLyt.id
                }

                // Accessibility on and a pane to reach: moving forward or down from the title goes
                // through the out-of-button bridge, which then routes focus as set up in
                // setFocusListeners.
                if (isA11yEnabled && shouldScrollView) {
                    tvBannerTitle.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                    tvBannerTitle.nextFocusDownId = R.id.banner_accessibility_out_of_button
                }

                // Bottom layout: setupButtonNavigation is chained so each returned flag reaches
                // the next call, locking LEFT only on the first visible button. Example: Accept
                // hidden and Reject visible, so Reject gets LEFT locked while Manage Preferences
                // keeps default LEFT navigation.
                if (isBottomButtonLayout) {
                    val acceptLocked = setupButtonNavigation(btnAcceptTV, false)
                    val rejectLocked = setupButtonNavigation(btnRejectTV, acceptLocked)
                    val managePrefLocked = setupButtonNavigation(btnManagePrefTV, rejectLocked)
                    setupButtonNavigation(btnVendorListLinkTV, managePrefLocked)

                    // Locks RIGHT focus on the last visible button
                    if (btnVendorListLinkTV.visibility == View.VISIBLE) {
                        btnVendorListLinkTV.nextFocusRightId = btnVendorListLinkTV.id
                    } else if (btnManagePrefTV.visibility == View.VISIBLE) {
                        btnManagePrefTV.nextFocusRightId = btnManagePrefTV.id
                    } else if (btnRejectTV.visibility == View.VISIBLE) {
                        btnRejectTV.nextFocusRightId = btnRejectTV.id
                    } else if (btnAcceptTV.visibility == View.VISIBLE) {
                        btnAcceptTV.nextFocusRightId = btnAcceptTV.id
                    }

                    // Close controls: with a pane to reach and no QR code, DOWN and forward go to
                    // the out-of-button bridge, which hands over to focusFromButtonLayout to enter
                    // the detail pane.
                    if (shouldScrollView && !isQrCodeVisible()) {
                        closeIconText.nextFocusDownId = R.id.banner_accessibility_out_of_button
                        btnCloseText.nextFocusDownId = R.id.banner_accessibility_out_of_button
                        bannerClose.nextFocusDownId = R.id.banner_accessibility_out_of_button
                        btnCloseText.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                        bannerClose.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                        closeIconText.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                    } else {
                        // Otherwise DOWN goes to the down redirector and so to the last focused
                        // button: always when accessibility is off, and with accessibility on only
                        // if no QR code shows, in which case the QR code takes that route below.
                        if (accessibilityHelper!!.getAccessibilityManager(ctx) == null) {
                            btnCloseText.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                            bannerClose.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                            btnCloseText.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                            bannerClose.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                        } else if (isA11yEnabled && !isQrCodeVisible()) {
                            // When accessibility is on and no QR code is shown, DOWN moves to the focus redirector
                            closeIconText.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                            btnCloseText.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                            bannerClose.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                            btnCloseText.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                            bannerClose.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                            closeIconText.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                        }
                    }
                    if (isA11yEnabled && isQrCodeVisible()) {
                        qrCodeLyt.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                    }
                } else {
                    // Side layout: setupButtonFocus is chained to find the last visible button,
                    // starting from Accept even when Accept is hidden. Example: vendor link
                    // hidden, so lastButton ends as Manage Preferences.
                    var lastButton: Button =
                        setupButtonFocus(btnAcceptTV, btnAcceptTV, shouldScrollView)
                    lastButton = setupButtonFocus(btnRejectTV, lastButton, shouldScrollView)
                    lastButton = setupButtonFocus(btnManagePrefTV, lastButton, shouldScrollView)
                    lastButton = setupButtonFocus(btnVendorListLinkTV, lastButton, shouldScrollView)

                    //When accessibility is on and the QR code is shown, DOWN from the QR code stays on it
                    if (isQrCodeVisible() && accessibilityHelper!!.getAccessibilityManager(
                            ctx
                        ) != null
                    ) {
                        qrCodeLyt.nextFocusDownId = qrCodeLyt.id
                    } else {
                        // Otherwise the last visible button locks forward and DOWN on itself, so
                        // focus cannot drop off the bottom of the button column.
                        lastButton.nextFocusForwardId = lastButton.id
                        lastButton.nextFocusDownId = lastButton.id
                    }
                }
            }
            // Close availability here checks the icon visibility, the text button visibility, or a
            // showAsLink string that String.toBoolean reads as true, which happens only for "true"
            // in any letter case.
            val btCloseBtn = bannerUIProperty?.closeButtonProperty
            //Set flag if close button is available for focus or not
            isCloseButtonFocused = if (btCloseBtn != null) btCloseBtn.closeIconVisibility == View.VISIBLE || (btCloseBtn.closeTextButtonProperty
                    ?.getButtonVisibility() == View.VISIBLE
                    || btCloseBtn.closeTextButtonProperty?.let { it.showAsLink.toBoolean() } == true) else false

            val policyText = bannerUIProperty?.descriptionTextProperty?.text
            val hasHref = bannerUIProperty != null && policyText?.contains("href") == true
            val hasAccessibility =
                context != null && accessibilityHelper?.getAccessibilityManager(context!!) != null
            // Three outcomes: with no close control, no overflow and no href the pane is made
            // unfocusable and the block ends; with overflow, an href or accessibility the pane and
            // every detail view become focusable; any other combination leaves focusability as it
            // was.
            if (!(isCloseButtonFocused) && !isContentOverflowing && !hasHref) {
                OTLogger.log(
                    "OTTVBanner", Log.DEBUG,
                    "Banner content is not scrollable, setting focus to button layout $isCloseButtonFocused"
                )
                nestedScrollView.isFocusable = false
                nestedScrollView.isFocusableInTouchMode = false
                return@post
            } else if (isContentOverflowing || hasHref || hasAccessibility) {
                nestedScrollView.isFocusable = true
                nestedScrollView.isFocusableInTouchMode = true
                makeViewsFocusable(focusableViews)
            }
        }
        // With an accessibility manager, initial focus is requested once more here, outside the
        // posted block, using the close button configuration directly.
        if (context != null && accessibilityHelper != null && accessibilityHelper!!.getAccessibilityManager(
                context!!
            ) != null
        ) {
            if (focusedButtonType == 0) {
                bannerUIProperty?.closeButtonProperty?.let {
                    focusFirstVisibleButton(it)
                }
            } else {
                requestInitialFocus()
            }
            // Applied only when an accessibility manager is available, so the title views behave
            // as headings only for users of accessibility services.
            ViewCompat.setAccessibilityHeading(iabTitle, true)
            ViewCompat.setAccessibilityHeading(tvBannerTitle, true)
            // A visible title is made focusable in touch mode and important for accessibility, so
            // accessibility services can stop on it.
            if (tvBannerTitle.visibility == View.VISIBLE) {
                tvBannerTitle.isFocusableInTouchMode = true
                tvBannerTitle.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
        }
        // Each control gets its own delegate built with this fragment; they are set on every call,
        // replacing earlier ones.
        btnManagePrefTV.accessibilityDelegate = ManagePreferencesAccessibilityDelegate(this)
        btnAcceptTV.accessibilityDelegate = AcceptAllAccessibilityDelegate(this)
        btnRejectTV.accessibilityDelegate = BannerRejectAllAccessibilityDelegate(this)
        btnVendorListLinkTV.accessibilityDelegate = VendorListLinkAccessibilityDelegate(this)
        btnCloseText.accessibilityDelegate = CloseTextAccessibilityDelegate(this)
        bannerClose.accessibilityDelegate = CloseIconAccessibilityDelegate(this)
    }

    /**
     * Applies one TextProperty: a null property changes nothing, empty or null text hides the
     * view, and otherwise the view is shown with the parsed color, Color.GRAY being the fallback
     * handed to ColorParser, and its HTML text. The text itself is set only while context is
     * non-null.
     */
    fun applyTextPropertyInternal(tv: TextView?, property: TextProperty?) {
        if (property != null) {
            if (property.text?.isNotEmpty() == true) {
                tv?.visibility = View.VISIBLE
                tv?.setTextColor(
                    ColorParser.parseColorOrDefault(
                        Color.GRAY, property.textColor
                    )
                )

                context?.let { ctx ->
                    tv?.let { textView ->
                        FontUtils.setHtmlText(
                            ctx, textView,
                            property.text
                        )
                    }
                }
            } else {
                tv?.visibility = View.GONE
            }
        }
    }

    /**
     * The order of preference is Accept, Reject, Manage Preferences, then the
     * close icon, then the close text. isCloseButtonFocused is set only on the close branches and
     * cleared when nothing is visible.
     */
    fun focusFirstVisibleButton(btCloseBtn: CloseButtonProperty) {
        // Visibility comes from the configured button properties, not from the views, and the
        // vendor list link is never a candidate. Example: Accept configured hidden and Reject
        // visible, so Reject takes focus and isCloseButtonFocused is left as it was.
        if (bannerUIProperty?.acceptAllButtonProperty?.getButtonVisibility() == View.VISIBLE) {
            btnAcceptTV.requestFocus()
        } else if (bannerUIProperty?.rejectAllButtonProperty?.getButtonVisibility() == View.VISIBLE) {
            btnRejectTV.requestFocus()
        } else if (bannerUIProperty?.showPreferencesButtonProperty?.getButtonVisibility() == View.VISIBLE) {
            btnManagePrefTV.requestFocus()
        } else if (btCloseBtn.closeIconVisibility == View.VISIBLE) {
            isCloseButtonFocused = true
            bannerClose.requestFocus()
        } else if (btCloseBtn.closeTextButtonProperty.getButtonVisibility() == View.VISIBLE) {
            isCloseButtonFocused = true
            btnCloseText.requestFocus()
        } else {
            isCloseButtonFocused = false
        }
    }

    fun focusFromButtonLayout() {
        // With nothing overflowing, no href and no accessibility manager, focus goes to the close
        // icon, else the close text, and the method returns; if neither is visible no focus is
        // requested. In every other case focus enters the detail pane.
        if (!isContentOverflowing &&
            bannerUIProperty?.descriptionTextProperty?.text?.contains("href") != true
        ) {
            val accessibilityManager = accessibilityHelper?.getAccessibilityManager(context!!)
            if (accessibilityManager == null) {
                if (bannerClose.visibility == View.VISIBLE) {
                    bannerClose.requestFocus()
                } else if (btnCloseText.visibility == View.VISIBLE) {
                    btnCloseText.requestFocus()
                }
                return
            }
        }
        // A pending shouldFocusScrollView is consumed here, so it applies only to the first entry
        // into the pane.
        if (shouldFocusScrollView) {
            shouldFocusScrollView = false
            nestedScrollView.requestFocus()
            return
        }
        // Fails fast while no detail item has been recorded yet
        firstFocusedDetailViewItem
        nestedScrollView.post {
            firstFocusedDetailViewItem.requestFocus()
            firstFocusedDetailViewItem.sendAccessibilityEvent(
                AccessibilityEvent.TYPE_VIEW_FOCUSED
            )
        }
    }

    /**
     * Makes each given view focusable, in touch mode too, and replaces its focus listener with one
     * that records the focused view as firstFocusedDetailViewItem, so a later return to the pane
     * restores the detail item that last had focus.
     */
    fun makeViewsFocusable(views: ArrayList<View>) {
        views.indices.reversed().forEach { i ->
            views[i].isFocusable = true
            views[i].isFocusableInTouchMode = true
            views[i].onFocusChangeListener =
                View.OnFocusChangeListener { focusedView, hasFocus: Boolean ->
                    if (hasFocus) {
                        firstFocusedDetailViewItem = focusedView as TextView
                    }
                }
        }
    }

    /**
     * Styles the close icon from a button property, with the description text color as icon color.
     * When unfocused the icon style is always applied and the icon label also takes the
     * description text color.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun applyCloseButtonProperty(
        isFocused: Boolean,
        btnProperty: ButtonProperty
    ) {
        val closeIconColor = bannerUIProperty?.descriptionTextProperty?.textColor
        if (isFocused) {
            // The focused style is applied only when both focus colors are set
            if (!CommonUtils.isNullOrEmpty(btnProperty.focusBackgroundColor) && !CommonUtils.isNullOrEmpty(
                    btnProperty.focusTextColor
                )
            ) {
                ButtonUIHelper.applyImageStyle(
                    true,
                    btnProperty,
                    bannerClose,
                    closeIconColor
                )
            }
        } else {
            ButtonUIHelper.applyImageStyle(
                false,
                btnProperty,
                bannerClose,
                closeIconColor
            )

            //Apply color to close icon text
            closeIconText.setTextColor(Color.parseColor(closeIconColor))
        }
    }

    /**
     * Called on both gain and loss of focus for the seven controls wired in setFocusListeners.
     * Buttons record their index only on gain, but their focus style is applied in both
     * directions, so losing focus restores the normal style.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v.id == R.id.btn_accept_TV) {
            if (hasFocus) {
                lastFocusedButtonIndex = 1
            }
            ButtonUIHelper.applyFocusStyle(
                hasFocus,
                btnAcceptTV, bannerUIProperty?.acceptAllButtonProperty
            )
        }

        if (v.id == R.id.btn_reject_TV) {
            if (hasFocus) {
                lastFocusedButtonIndex = 2
            }
            ButtonUIHelper.applyFocusStyle(
                hasFocus,
                btnRejectTV, bannerUIProperty?.rejectAllButtonProperty
            )
        }

        if (v.id == R.id.btn_mp_TV) {
            if (hasFocus) {
                lastFocusedButtonIndex = 3
            }
            ButtonUIHelper.applyFocusStyle(
                hasFocus,
                btnManagePrefTV, bannerUIProperty?.showPreferencesButtonProperty
            )
        }

        if (v.id == R.id.btn_VL_link_TV) {
            if (hasFocus) {
                lastFocusedButtonIndex = 4
            }
            ButtonUIHelper.applyFocusStyle(
                hasFocus,
                btnVendorListLinkTV, bannerUIProperty?.vendorListLinkButtonProperty
            )
        }

        // The close text uses link focus styling when its showAsLink string reads as true, with
        // the close button's link color and the banner background; otherwise it uses button focus
        // styling.
        if (v.id == R.id.tv_close_banner_text) {
            val closeTextProperty = bannerUIProperty?.closeButtonProperty?.closeTextButtonProperty
            if (closeTextProperty != null) {
                if (!closeTextProperty.showAsLink.toBoolean()) {
                    ButtonUIHelper.applyFocusStyle(
                        hasFocus,
                        btnCloseText, closeTextProperty
                    )
                } else {
                    ButtonUIHelper.applyLinkButtonFocusStyle(
                        hasFocus,
                        btnCloseText, closeTextProperty,
                        bannerUIProperty?.closeButtonProperty?.linkTextColor,
                        bannerUIProperty?.backgroundColor
                    )
                }
            }
        }

        // The focus style of the close icon comes from the Accept All button property, as in
        // setupBannerUI.
        if (v.id == R.id.tv_close_banner) bannerUIProperty?.acceptAllButtonProperty?.let {
            applyCloseButtonProperty(
                hasFocus,
                it
            )
        }
    }

    /**
     * Each listed control forwards to focusListener when ButtonUIHelper.resolveKeyCode yields
     * KEYCODE_DPAD_LEFT: Accept, Reject, the close icon, the close text and the vendor link each
     * pass their own code to handleButtonClick, and Manage Preferences opens the preference
     * center. The event action is not checked here.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (v.id == R.id.btn_accept_TV) {
            if (ButtonUIHelper.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT
            ) {
                focusListener?.handleButtonClick(11)
            }
        }
        if (v.id == R.id.btn_reject_TV) {
            if (ButtonUIHelper.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT
            ) {
                focusListener?.handleButtonClick(12)
            }
        }
        if (v.id == R.id.btn_mp_TV) {
            if (ButtonUIHelper.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT
            ) {
                focusListener?.loadPreferenceCenter(true)
            }
        }

        if (v.id == R.id.tv_close_banner) {
            if (ButtonUIHelper.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT
            ) {
                focusListener?.handleButtonClick(13)
            }
        }
        if (v.id == R.id.tv_close_banner_text) {
            if (ButtonUIHelper.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT
            ) {
                focusListener?.handleButtonClick(16)
            }
        }
        if (v.id == R.id.btn_VL_link_TV) {
            if (ButtonUIHelper.resolveKeyCode(
                    keyCode,
                    event
                ) == KeyEvent.KEYCODE_DPAD_LEFT
            ) {
                focusListener?.handleButtonClick(15)
                // Only the vendor link consumes the event; every other branch returns false, so
                // the same key also reaches default focus handling.
                return true
            }
        }
        return false
    }

    /**
     * Stops ongoing accessibility speech when the fragment pauses; any exception is logged rather
     * than thrown, so pausing always completes.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (context != null && accessibilityHelper != null) {
                val accessibilityManager: AccessibilityManager? =
                    accessibilityHelper!!.getAccessibilityManager(context!!)
                if (accessibilityManager != null && accessibilityManager.isEnabled) {
                    accessibilityManager.interrupt()
                }
            }
        } catch (e: Exception) {
            ErrorLogHelper.log(
                e,
                StringBuilder("Error stopping accessibility reading: "),
                Log.ERROR,
                "OTBannerTVFragment"
            )
        }
    }

    /**
     * Side layout rule for one button: a visible button locks RIGHT on itself, sends LEFT to the
     * out-of-button bridge when the pane should take focus or locks LEFT too, and becomes the new
     * last button; a hidden button returns previousButton.
     */
    fun setupButtonFocus(button: Button, previousButton: Button, shouldScrollView: Boolean): Button {
        if (button.visibility == View.VISIBLE) {
            if (shouldScrollView) {
                button.nextFocusLeftId = R.id.banner_accessibility_out_of_button
            } else {
                button.nextFocusLeftId = button.id
            }
            button.nextFocusRightId = button.id
            return button
        }
        return previousButton
    }

    /**
     * Bottom layout rule for one button: a visible button sends UP to the out-of-button bridge and
     * locks DOWN and forward on itself; if no earlier button was visible it also locks LEFT and
     * the flag turns true. A hidden button returns the flag unchanged.
     */
    fun setupButtonNavigation(button: Button, enableScrollFocus: Boolean): Boolean {
        var shouldEnableScroll = enableScrollFocus
        if (button.visibility == View.VISIBLE) {
            button.nextFocusUpId = R.id.banner_accessibility_out_of_button
            button.nextFocusDownId = button.id
            button.nextFocusForwardId = button.id
            if (!shouldEnableScroll) {
                button.nextFocusLeftId = button.id
                shouldEnableScroll = true
            }
        }
        return shouldEnableScroll
    }

    /**
     * Runs after onCreateView returns, so the visibilities set by setupBannerUI are already in
     * place for the two scans below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Walks focusableViews from the end to the last visible view and sets its DOWN and
        // forward: to the down redirector in the bottom layout, onto itself otherwise. Example:
        // bannerDescriptionTextAfterDPD is GONE and iabDesc visible, so iabDesc gets the lock.
        for (i in focusableViews.size downTo 1) {
            val viewToCheck = focusableViews[i - 1]
            if (viewToCheck.visibility == View.VISIBLE) {
                OTLogger.log("pcTvDownFocusLockedView", Log.DEBUG, "OTBannerTVFragmentLocking the Focus to the last visible item $i")
                OTLogger.log("pcTvDownFocusLockedView", Log.DEBUG, "OTBannerTVFragmentLocking the Focus to the last visible item " + viewToCheck.javaClass.name)
                if (viewToCheck is RecyclerView) {
                    // Never put down focus helper on a RecyclerView
                    break
                }
                val parent = viewToCheck.parent
                // A visible view inside a hidden parent ViewGroup is skipped, and the scan moves
                // on to the previous entry.
                if (parent !is ViewGroup || parent.visibility == View.VISIBLE) {
                    OTLogger.log(
                        "pcTvDownFocusLockedView", Log.DEBUG,
                        "OTBannerTVFragmentLocked the Focus to the last visible item confirmed , view : " + viewToCheck.javaClass.name
                    )
                    if (isBottomButtonLayout) {
                        viewToCheck.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                        viewToCheck.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                    } else {
                        viewToCheck.nextFocusDownId = viewToCheck.id
                        viewToCheck.nextFocusForwardId = viewToCheck.id
                    }
                    break
                }
            }
        }

        // Finds the first visible TextView, again requiring a visible ViewGroup parent, as the
        // starting value of firstFocusedDetailViewItem; nestedScrollView is passed over because it
        // is not a TextView.
        for (i in focusableViews.indices) {
            val viewToCheck = focusableViews[i]
            if (viewToCheck.visibility == View.VISIBLE) {
                OTLogger.log("pcTvDownFocusLockedView", Log.DEBUG, "OTBannerTVFragmentChecking the first visible item $i")
                OTLogger.log("pcTvDownFocusLockedView", Log.DEBUG, "OTBannerTVFragmentChecking the first visible item " + viewToCheck.javaClass.name)
                if (viewToCheck is TextView) {
                    val tvView = viewToCheck
                    val parent = tvView.parent
                    if (parent !is ViewGroup || parent.visibility == View.VISIBLE) {
                        OTLogger.log("pcTvDownFocusLockedView", Log.DEBUG, "OTBannerTVFragmentFirst visible view , view : " + tvView.javaClass.name)
                        firstFocusedDetailViewItem = tvView
                        break
                    }
                }
            }
        }
        // The title and the banner announcement are announced only under the default focus type,
        // so a banner opened with a specific focused button stays quiet.
        if (focusedButtonType == 0 && context != null) {
            AccessibilityHelper.announce(
                context!!,
                tvBannerTitle.text.toString() + ". " + bannerUIProperty?.bannerAnnouncement
            )
        }
    }

    /**
     * Acts only for types 1 and 2. Type 1 focuses Manage Preferences and arms
     * shouldFocusScrollView, so the first move into the pane lands on nestedScrollView; type 2
     * focuses the vendor list link.
     */
    fun requestInitialFocus() {
        if (focusedButtonType == 1) {
            shouldFocusScrollView = true
            btnManagePrefTV.requestFocus()
        } else if (focusedButtonType == 2) {
            btnVendorListLinkTV.requestFocus()
        }
    }

    /**
     * progressBar is lateinit, so a call before onCreateView throws
     * UninitializedPropertyAccessException, which the catch logs instead of letting it propagate.
     */
    fun hideProgressBar() {
        try {
            progressBar.visibility = View.GONE
        } catch (e: Exception) {
            ErrorLogHelper.log(
                e,
                StringBuilder("Error hiding progress bar: "),
                Log.ERROR,
                "OTBannerTVFragment"
            )
        }
    }

    /**
     * Index 0 and any unknown index: 0 defers to focusFirstVisibleButton, and unknown values do nothing.
     */
    fun focusButtonByIndex(index: Int) {
        when (index) {
            // closeButtonProperty may be absent, in which case index 0 requests no focus.
            0 -> bannerUIProperty?.let { bannerConfig ->
                bannerConfig.closeButtonProperty?.let { closeButtonProperty ->
                    focusFirstVisibleButton(closeButtonProperty)
                }
            }
            1 -> btnAcceptTV.requestFocus()
            2 -> btnRejectTV.requestFocus()
            3 -> btnManagePrefTV.requestFocus()
            4 -> btnVendorListLinkTV.requestFocus()
        }
    }

    /** The TV consent dialog that hosts the banner and handles its buttons. */
    @JvmName("setFocusListenerOf")
    fun setFocusListener(listener: TvConsentDialogFragment?) {
        // @JvmName exposes this to Java as setFocusListenerOf, because var focusListener already
        // generates a JVM setter named setFocusListener with the same parameter type, and the two
        // would clash.
        focusListener = listener
    }

    fun setOTConfiguration(configuration: OTConfiguration?) {
        // otConfiguration is read only by the logo code in setupBannerUI, so it has to be set
        // before onCreateView for its getPcLogo drawable to be used.
        otConfiguration = configuration
    }
}
