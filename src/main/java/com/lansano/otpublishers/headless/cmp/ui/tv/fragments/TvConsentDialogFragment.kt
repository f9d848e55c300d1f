/*
 * Hosts the TV consent screens in a full-screen bottom sheet and swaps child fragments (banner,
 * preference center, vendor list) in and out of one container. onCreate picks the first child from
 * containerType, and the dialog's show listener then sizes the sheet to the display and makes it
 * non-cancelable. Child screens report numeric button IDs to handleButtonClick, which saves
 * consent, navigates, or closes. currentScreen is the shared state: the navigation methods set it,
 * and the close branch reads it to pick the event to broadcast and the screen to return to.
 * Consent is saved on a new thread while the dialog dismisses at once, and opening the preference
 * center may first wait on an asynchronous CMP data fetch.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.OTEvent
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.AppResources
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.api.CmpDataFetcher
import com.lansano.otpublishers.headless.cmp.api.CmpFetchCallback
import androidx.appcompat.view.ContextThemeWrapper as ThemedContextWrapper
import java.util.HashMap

/**
 * The fields are public vars so the host can set sdk, eventListener, otConfiguration and
 * containerType before the fragment is created, because onCreate reads them.
 */
class TvConsentDialogFragment : BottomSheetDialogFragment() {
    /**
     * Captured in onCreate. The fetch success callback uses it to open SharedPreferences and skips
     * that step when it is null.
     */
    var hostActivity: FragmentActivity? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    var eventListener: OTEventListener? = null
    /**
     * Replaced only when still null, so a host-supplied instance is kept. showPreferenceCenter and
     * saveConsentAsync dereference it with !!, so it must be set by then.
     */
    var sdk: OTPublishersHeadlessSDK? = null

    // 0 shows the banner first, any other value the preference center
    var containerType = 0

    /**
     * Screen codes used here: 0 banner, 1 preference center (set by showPreferenceCenter), 3, 4
     * and 5 set by buttons 15, 18 and 17, and 6 checked by the close branch.
     */
    var currentScreen = 0
    /**
     * Created in onCreateView. The broadcasts that use uiHelper!! therefore throw if they run
     * before the view exists.
     */
    var uiHelper: FontUtils? = null
    var bottomSheetLayout: FrameLayout? = null
    /**
     * Resolved from the sheet view in both setupDialog and setupFullHeight, and each lookup
     * overwrites the previous value.
     */
    var behavior: BottomSheetBehavior<View>? = null
    var otConfiguration: OTConfiguration? = null

    var preferenceCenterFragment: TvPreferenceCenterFragment? = null
    var bannerFragment: BannerTVFragment? = null

    /**
     * Ensures an SDK exists, configures the fragment under the "OT_TV_CONTAINER" tag, and commits
     * the first child screen before any view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = getActivity()
        if (hostActivity != null && sdk == null) {
            sdk = OTPublishersHeadlessSDK(requireContext())
        }

        MobileDataUtils.configureFragment(
            this,
            getActivity(),
            "OT_TV_CONTAINER"
        )

        if (containerType == 0) {
            // Show Banner inside BottomSheet (default)
            currentScreen = 0
            // The banner is kept in bannerFragment so that setFocusedButton and the progress-bar
            // calls in loadPreferenceCenter can reach it later.
            val configuration = otConfiguration
            val bannerTv = BannerTVFragment()
            val bundle = Bundle()
            bundle.putString("OTBannerTVFragment", "OT_BANNER")
            bannerTv.arguments = bundle
            bannerTv.setFocusListener(this)
            bannerTv.setOTConfiguration(configuration)
            bannerFragment = bannerTv
            val transaction = childFragmentManager.beginTransaction()
            // The arguments bundle was attached above, so this write of focus 0 lands in the
            // banner's arguments rather than being skipped.
            setFocusedButton(0)
            val banner = bannerFragment!!
            // Adding the banner to the back stack makes it the first entry. The close branch's
            // count check relies on this when it decides there is nothing left to go back to.
            transaction
                .replace(AppResources.IdRes.tvContainer, banner)
                .addToBackStack("OT_BANNER")
                .commit()
        } else {
            // This path requires eventListener and sdk to be non-null, because
            // showPreferenceCenter dereferences both with !!.
            showPreferenceCenter()
        }

        // Publishes the chosen container type to the TvDataUtils singleton so other TV screens can
        // read it.
        TvDataUtils.getInstance().containerType = containerType
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet view exists only once the dialog is shown, so the configuration in setupDialog
        // is deferred to the show listener.
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            this.setupDialog(
                dialogInterface
            )
        }
        return dialog
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies full height after a configuration change, because the display metrics it
        // reads may have changed.
        setupFullHeight(bottomSheetDialog)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.uiHelper = FontUtils()

        val context = requireContext()
        val layoutRes = AppResources.LayoutIds.tvContainerLayout

        // When the OT theme applies, the layout is inflated through a cloned inflater wrapped in
        // the TV style, so the theme attributes resolve against that style.
        if (CommonUtils.shouldUseOTTheme(context)) {
            val layoutInflater = inflater.cloneInContext(
                ThemedContextWrapper(context, AppResources.StyleIds.tvTheme)
            )
            return layoutInflater.inflate(layoutRes, container, false)
        }
        return inflater.inflate(layoutRes, container, false)

    }

    private fun setupDialog(di: DialogInterface) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        bottomSheetDialog = di as BottomSheetDialog

        setupFullHeight(bottomSheetDialog)

        // If this view is absent, behavior keeps whatever setupFullHeight assigned; if that is
        // also null, the behavior!! calls below throw.
        bottomSheetLayout = bottomSheetDialog!!.findViewById(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheetLayout != null) {
            behavior = BottomSheetBehavior.from(bottomSheetLayout!!)
        }
        // Back presses and outside touches cannot close the sheet, so closing happens only through
        // the button handlers.
        bottomSheetDialog!!.setCancelable(false)
        bottomSheetDialog!!.setCanceledOnTouchOutside(false)
        behavior!!.setSkipCollapsed(true)
        behavior!!.setHideable(false)
        val sheetBehavior = behavior!!
        val metrics = DisplayMetrics()
        if (getActivity() != null) {
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        } else {
            OTLogger.log("OneTrust", 6, "TV: getActivity() returned null")
        }
        // Peek height equals the full display height, so together with skipCollapsed the sheet
        // never rests half open. Without an activity the metrics stay zero and the peek height
        // becomes 0.
        sheetBehavior.setPeekHeight(metrics.heightPixels)
        bottomSheetDialog!!.setOnKeyListener { di: DialogInterface, keyCode: Int, event: KeyEvent ->
            this.onBackKey(
                di,
                keyCode,
                event
            )
        }
    }

    // Key events are not consumed here
    private fun onBackKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    // Handles the button actions of the banner, preference center, vendor list and SDK list
    fun handleButtonClick(buttonId: Int) {
        // Each ID is tested with its own if and the IDs are distinct, so one call runs at most one
        // branch. For example, 11 saves consent with interaction "Banner - Allow All", then
        // broadcasts event 3 and event 17 from the background thread.
        if (buttonId == 14) {
            saveConsentAndDismiss(10, "Preference Center - Confirm")
        }

        if (buttonId == 11) {
            saveConsentAndDismiss(3, "Banner - Allow All")
        }

        if (buttonId == 12) {
            saveConsentAndDismiss(4, "Banner - Reject All")
        }

        if (buttonId == 21) {
            saveConsentAndDismiss(8, "Preference Center - Allow All")
        }

        if (buttonId == 22) {
            saveConsentAndDismiss(9, "Preference Center - Reject All")
        }

        if (buttonId == 13) {
            // Banner  X close button click
            saveConsentAndDismiss(2, "Banner - Close")
        }

        if (buttonId == 16) {
            // continue without accepting
            saveConsentAndDismiss(2, "Banner - Continue Without Accepting")
        }

        // Button 15 marks screen 3 and stores focus 2 on the banner. loadPreferenceCenter(false)
        // then ends in the vendor list, after a CMP fetch when valid data exists.
        if (buttonId == 15) {
            // preference center button click
            currentScreen = 3
            setFocusedButton(2)
            loadPreferenceCenter(false)

        }

        if (buttonId == 17) {
            // vendor button click
            currentScreen = 5
            showVendorList(null, false, false)
        }

        // Passing true as the last argument switches the vendor type from "iab" to "google".
        if (buttonId == 18) {
            // google vendors button click
            currentScreen = 4
            showVendorList(null, false, true)
        }

        if (buttonId == 32) {
            // reject all button click in vendor list
            saveConsentAndDismiss(20, "VendorList - Reject All")
        }

        if (buttonId == 31) {
            // allow all button click in vendor list
            saveConsentAndDismiss(19, "VendorList - Allow All")
        }

        if (buttonId == 33) {
            // confirm button click in vendor list
            saveConsentAndDismiss(14, "VendorList - Confirm")
        }

        // The screen checks run in order, and later checks see the updated currentScreen. For
        // example, screen 1 broadcasts event 6 and sets 0, which no later check matches. Screen 4
        // broadcasts event 13 and sets 1. On the banner (0) only event 2 is sent, with no pop and
        // no dismiss.
        if (buttonId == 23) {
            // close button click
            var interactionType = "Preference Center - Close"
            if (currentScreen == 0) {
                //event handling for banner close button
                uiHelper!!
                FontUtils.broadcastEvent(
                    OTEvent(2),
                    eventListener
                )
                interactionType = "Banner - Close"
            }
            if (currentScreen == 1) {
                //event handling for PC page
                uiHelper!!
                FontUtils.broadcastEvent(
                    OTEvent(6),
                    eventListener
                )
                interactionType = "Preference Center - Close"
                currentScreen = 0
            }

            if (currentScreen == 3) {
                //event handling for vendor list page
                uiHelper!!
                FontUtils.broadcastEvent(
                    OTEvent(13),
                    eventListener
                )
                currentScreen = 0
            }
            if (4 == currentScreen || 5 == currentScreen) {
                //event handling for iab list and vendor page
                uiHelper!!
                FontUtils.broadcastEvent(
                    OTEvent(13),
                    eventListener
                )
                currentScreen = 1
            }
            if (6 == currentScreen) {
                //event handling for SDK list page
                uiHelper!!
                FontUtils.broadcastEvent(
                    OTEvent(26),
                    eventListener
                )

                currentScreen = 1
            }

            // Every screen except the banner pops one back stack entry here. Screens 3 to 6 keep
            // the default "Preference Center - Close" interaction type.
            if (interactionType != "Banner - Close") {
                //normal pop back goes here
                childFragmentManager.popBackStack()

            }

            // popBackStack only schedules the pop, so this count still includes the entry being
            // removed. For example, banner plus preference center gives 2, so the sheet stays
            // open. A preference center opened directly gives 1, so event 17 is sent and the sheet
            // dismisses.
            if ((childFragmentManager.backStackEntryCount <= 1) && interactionType != "Banner - Close") {
                // nothing left to go back to
                val event = OTEvent(17)
                event.interactionType = interactionType
                if (uiHelper != null) {
                    FontUtils.broadcastEvent(
                        event,
                        eventListener
                    )
                }
                dismiss()
            }
        }

        if (buttonId == 42) {
            // reject all button click in SDKlist
            saveConsentAndDismiss(22, "SDKList - Reject All")
        }

        if (buttonId == 41) {
            // allow all button click in SDKlist
            saveConsentAndDismiss(21, "SDKList - Allow All")
        }

        if (buttonId == 43) {
            // confirm button click in SDKlist
            saveConsentAndDismiss(23, "SDKList - Confirm")
        }
    }


    /**
     * dismiss runs at once on the calling thread while the save and both broadcasts run on the new
     * thread. Listeners may therefore receive those events after the dialog is gone and off the
     * main thread.
     */
    fun saveConsentAndDismiss(eventType: Int, interactionType: String) {
        Thread {
            saveConsentAsync(interactionType, eventType)
        }.start()

        dismiss()
    }


    /**
     * Event 12 is always broadcast, but the fragment is built only when sdk is set. It is shown as
     * a separate dialog under the "OT_VENDOR_LIST" tag rather than placed in the container's back
     * stack.
     */
    fun showVendorList(
        activeVendorsMap: HashMap<*, *>?,
        isConfirmButtonVisible: Boolean,
        forVendorConsent: Boolean
    ) {

        if (uiHelper != null) {
            FontUtils.broadcastEvent(
                OTEvent(12),
                eventListener
            )
        }

        val sdk = sdk
        var vendorTFragment2: VendorListTvFragment? = null

        if (sdk != null) {
            val eventListener = eventListener
            val vendorTFragment = VendorListTvFragment()
            val bundle = Bundle()
            bundle.putString("TV_PC_CONTENT", "OT_VENDOR_LIST")
            vendorTFragment.arguments = bundle

            vendorTFragment.setEventListener(eventListener)
            vendorTFragment.setActionListener(this)
            vendorTFragment.setOTSdks(sdk)
            vendorTFragment.setVendorUtils(sdk.getOtVendorUtils())

            // Purpose mode and a preset vendor map are applied only when a map is given. Every
            // call in this class passes null.
            if (activeVendorsMap != null) {
                vendorTFragment.setIsPurposeMode(isConfirmButtonVisible)
                vendorTFragment.setVendorList(activeVendorsMap)
            }

            vendorTFragment.setVendorType("iab")
            if (forVendorConsent) {
                vendorTFragment.setVendorType("google")
            }

            vendorTFragment2 = vendorTFragment
        }
        if (vendorTFragment2 != null) {
            vendorTFragment2.show(childFragmentManager, "OT_VENDOR_LIST")
        }
    }

    fun loadPreferenceCenter(showPreferenceCenter: Boolean) {

        val context = requireContext()
        // Valid stored CMP data sends the flow through a fresh fetch with a progress bar.
        // Otherwise the target screen opens immediately.
        val hasExistingData = CmpConsentHelper.hasValidCmpData(context)

        if (hasExistingData) {
            val otCallback: OTCallback = object : OTCallback {
                // Callback for PC Data fetching
                override fun onFailure(e: OTResponse) {

                    bannerFragment?.hideProgressBar()
                    OTLogger.log("OTCMP", 6, "Failed to fetch PC Data : $e")
                }

                // On success the "PC data fetch required" flag is cleared in whichever preference
                // store is active, then the requested screen opens.
                override fun onSuccess(otSuccessResponse: OTResponse) {
                    hostActivity?.let { context ->
                        context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                            0
                        )?.also { defaultPref ->
                            val cmpEnabled = CmpConsentHelper.cmpEnabled

                            // Reads the multi-profile flag from the CMP or the OTT default user store
                            val isMultiProfileEnabled = {
                                if (CmpConsentHelper.cmpEnabled) {
                                    // The store that holds the multi-profile flag follows the CMP
                                    // flag: the CMP default user store when CMP is enabled,
                                    // otherwise the OTT default user store.
                                    OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", 0).getSharedPreferences()
                                } else {
                                    OTDefaultPreferences(context, "OTT_DEFAULT_USER", 0).getSharedPreferences()
                                }.let {
                                    MultiProfileHelper.isMultiProfileEnabled(
                                        false, it,
                                        "OT_ENABLE_MULTI_PROFILE"
                                    )
                                }
                            }

                            // Example: CMP enabled with multi-profile on gives dual preferences
                            // keyed by the logged active profile id. CMP off with multi-profile on
                            // in the OTT store gives dual preferences without the log. Otherwise
                            // the flag is written to the CMP default user store directly.
                            val prefs: SharedPreferences = if (cmpEnabled && isMultiProfileEnabled()) {
                                DualSharedPreferences(
                                    context, defaultPref,
                                    defaultPref.getString("OT_ACTIVE_PROFILE_ID", "").also {
                                        OTLogger.log(
                                            "OTCMP",
                                            Log.DEBUG,
                                            "activeprofileId = $it"
                                        )
                                    }
                                )
                            } else if (isMultiProfileEnabled()) {
                                val profileID = defaultPref.getString("OT_ACTIVE_PROFILE_ID", "")
                                DualSharedPreferences(context, defaultPref, profileID)
                            } else {
                                defaultPref
                            }

                            // apply() writes in the background, so a read issued right after the
                            // callback may still see the old value.
                            prefs.edit().putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", false).apply()
                        }
                    }
                    // Runs even when hostActivity is null, so the progress bar is hidden whenever
                    // the fetch succeeds.
                    bannerFragment?.hideProgressBar()
                    // When true, the preference center opens with display reason 210. When false,
                    // the vendor list opens.
                    if (showPreferenceCenter) {
                        // Display reason 210 and event 5 announce the preference center before it
                        // is committed, and focus 1 is stored on the banner afterwards.
                        val uiReason = OTUIDisplayReason(
                                210,
                                OTUIDisplayReason.getResponseMessage(
                                    210
                                )
                            )
                            val event = OTEvent(5)
                            event.displayReason = uiReason
                            if (uiHelper != null) {
                                FontUtils.broadcastEvent(
                                    event,
                                    eventListener
                                )
                            }

                        showPreferenceCenter()
                        setFocusedButton(1)
                    } else {
                        showVendorList(null, false, false)
                    }

                }
            }

            // Show progress while the PC data is fetched
            bannerFragment?.progressBar?.visibility = View.VISIBLE
            // Progress is shown before the fetch, and both callbacks hide it. viewLifecycleOwner
            // throws if the view has not been created yet.
            val fetchContext = requireContext()
            val fetcher = CmpDataFetcher(fetchContext)
            fetcher.fetchData(
                fetchContext, viewLifecycleOwner,
                CmpFetchCallback(
                    fetcher, CmpConsentHelper.environment, sdk,
                    otCallback
                )
            )
        } else {
            // Same outcome as the success callback, without a fetch and without touching the
            // progress bar.
            if (showPreferenceCenter) {

                val message =
                    OTUIDisplayReason.getResponseMessage(210)
                val uiReason =
                    OTUIDisplayReason(
                        210,
                        message
                    )
                val event = OTEvent(5)
                event.displayReason = uiReason
                if (uiHelper != null) {
                    FontUtils.broadcastEvent(
                        event,
                        eventListener
                    )
                }

                showPreferenceCenter()
                setFocusedButton(1)
            } else {
                showVendorList(null, false, false)
            }
        }
    }

    /**
     * Sets screen 1 and replaces the container with a fresh preference center pushed under
     * "OT_PC". It throws if eventListener or sdk is null.
     */
    fun showPreferenceCenter() {
        currentScreen = 1
        val eventListener = eventListener!!
        val sdk = sdk!!
        val preferenceCenter = TvPreferenceCenterFragment()
        val bundle = Bundle()
        bundle.putString("TV_PC_CONTENT", "OT_PC")
        preferenceCenter.arguments = bundle
        preferenceCenter.setEventListenerSetter(eventListener)

        preferenceCenter.setActionListener(this)
        preferenceCenter.setOTSdks(sdk)
        preferenceCenterFragment = preferenceCenter
        childFragmentManager.beginTransaction()
            .replace(AppResources.IdRes.tvContainer, preferenceCenterFragment!!)
            .addToBackStack("OT_PC")
            .commit()
    }

    /**
     * Stores the focus code in the banner's arguments under "OT_TV_FOCUSED_BTN": 0 at creation, 2
     * before the preference-center flow and 1 after the preference center opens. It does nothing
     * when there is no banner or the banner has no arguments.
     */
    fun setFocusedButton(buttonID: Int) {
        val bannerFragment = bannerFragment
        if (bannerFragment != null && bannerFragment.arguments != null) {
            bannerFragment?.requireArguments()?.putInt("OT_TV_FOCUSED_BTN", buttonID)
        }
    }

    /**
     * Runs on the thread started by saveConsentAndDismiss. It saves first, then broadcasts the
     * caller's event type, then event 17 carrying the interaction type. It throws if sdk or
     * uiHelper is null.
     */
    private fun saveConsentAsync(interactionType: String, eventType: Int) {
        // Save consent on BG thread
        OTLogger.log("OneTrust", Log.INFO, "Saving Consent on BG thread")
        sdk!!.saveConsent(interactionType)
        uiHelper!!
        val event: OTEvent = OTEvent(eventType)
        FontUtils.broadcastEvent(
            event,
            eventListener
        )

        val event1 = OTEvent(17)
        event1.interactionType = interactionType
        if (uiHelper != null) {
            FontUtils.broadcastEvent(
                event1,
                eventListener
            )
        }
    }

    /**
     * Recreates the bottom sheet dialog if it is null while an activity is attached
     * (e.g., after a config change). Then retrieves the bottom sheet layout,
     * initializes its BottomSheetBehavior, sets height to full, and transparent background.
     */
    fun setupFullHeight(bottomSheetDialog: BottomSheetDialog?) {
        var bottomSheetDialog = bottomSheetDialog
        // A dialog created here is used only for the lookup below and is not stored in the
        // bottomSheetDialog field.
        if (getActivity() != null && bottomSheetDialog == null) {
            OTLogger.log("OTTV", 3, "setupFullHeight: null instance found, recreating bottomSheetDialog")
            bottomSheetDialog = BottomSheetDialog(requireActivity())
        }
        // It forces the bottomsheet to expand to the full screen

        bottomSheetLayout = bottomSheetDialog!!.findViewById(AppResources.IdRes.bottomSheet)
        if (bottomSheetLayout != null) {
            behavior = BottomSheetBehavior.from(bottomSheetLayout!!)
            val layoutParams = bottomSheetLayout!!.layoutParams

            val metrics = DisplayMetrics()
            if (getActivity() != null) {
                requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
            } else {
                OTLogger.log("OneTrust", 6, "TV: getActivity() returned null")
            }
            // Height and maximum width come from the display, so the sheet covers the whole
            // screen. Without an activity both are 0.
            layoutParams?.height = metrics.heightPixels
            behavior!!.maxWidth = metrics.widthPixels
            bottomSheetLayout!!.layoutParams = layoutParams
            bottomSheetLayout!!.setBackgroundColor(Color.TRANSPARENT)

            // Expanding explicitly avoids a first frame at the collapsed height.
            behavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)

        }
    }

    companion object {
        @JvmField
        val defaultFocus: Int = 0
    }
}
