/*
 * Shows the consent preference center as a TV screen. After inflation it may first fetch fresh CMP
 * data while a progress bar shows. A successful fetch clears the fetch-required flag in the active
 * profile's preferences. populateUi then styles the panel and buttons from the PcProperty model.
 * It builds the group list from stored preferences, with a notice item added in front, and opens a
 * group's details in a child ConsentFragment. Button presses, given as key events or accessibility
 * click actions, become integer codes sent to the hosting TvConsentDialogFragment or named actions
 * passed to ButtonUIHelper.handleButtonAction. The shared focusedItemIndex and the
 * OT_FOCUSED_PC_LIST_ITEM argument carry the selected row across focus moves and list rebuilds.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.api.CmpDataFetcher
import com.lansano.otpublishers.headless.cmp.api.CmpFetchCallback
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import com.lansano.otpublishers.headless.cmp.ui.tv.PreferenceCenterDataReader
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.GroupListAdapter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The one fragment instance is the key and focus listener for all six header and footer buttons,
 * so onKey and onFocusChange decide what to do by the id of the view that fired.
 */
@Suppress("UsePropertyAccessSyntax")
class TvPreferenceCenterFragment : Fragment(), View.OnKeyListener,
    View.OnFocusChangeListener {

    /**
     * Cached in onCreate. onCreateView asserts it is non-null, so the fragment must be attached
     * before its view is built.
     */
    private var activity: FragmentActivity? = null
    /**
     * Receives integer action codes through handleButtonClick. Some paths call it null-safely,
     * while onKey and handleButtonClickForBack assert it, so it must be set before those keys
     * arrive.
     */
    var actionListener: TvConsentDialogFragment? = null
    /**
     * May stay null until hideProgressAndPopulate, which creates an SDK from the application
     * context if none was injected.
     */
    var otPublishersSdk: OTPublishersHeadlessSDK? = null
    /**
     * Assigned in onCreateView. The fetch callbacks and hideProgressAndPopulate touch it, so none
     * of them may run before the view exists.
     */
    private lateinit var progressBar: LinearLayout
    /**
     * Null until hideProgressAndPopulate finds stored PC data. populateUi and populateList
     * dereference it with !!, so they only run after it is read.
     */
    private var pcUIProperty: PcProperty? = null
    /**
     * Created only in populateList, and only when the built group list is non-empty. Key handling
     * that refreshes it assumes the list was populated.
     */
    var adapter: GroupListAdapter? = null
    /**
     * Shared with every ConsentFragment opened by showGroupDetails, so the details view reads the
     * same data as this list.
     */
    private var pcDataModel: PcData? = null
    private var closeButton: ImageButton? = null
    private var headerText: TextView? = null
    private var backButton: ImageButton? = null
    private var recyclerView: RecyclerView? = null
    var rejectAllButton: Button? = null
    var confirmButton: Button? = null
    var acceptAllButton: Button? = null
    var continueButton: Button? = null
    private var contentLayout: RelativeLayout? = null
    private var detailsLayout: RelativeLayout? = null
    private var categoriesTitle: TextView? = null
    private var dividerView: View? = null
    /**
     * Handed to every details fragment. showGroupDetails asserts it, so it must be set before any
     * group is shown.
     */
    var eventListenerSetter: OTEventListener? = null

    // Tracks the currently focused RV item so we can restore focus after navigating to details
    private var focusedItemIndex: Int = 0

    // Invisible nodes used to re-anchor focus to the correct section in TV accessibility mode
    private var subgroupFocusView: View? = null
    private var buttonSectionFocusView: View? = null
    private var listItemFocusView: View? = null

    // Currently shown group details fragment
    private var detailsFragment: ConsentFragment? = null

    /**
     * Captures the host activity once, so later callbacks use this field rather than calling
     * getActivity each time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity()
    }

    /**
     * Inflates the layout, looks up every view and wires listeners. Inflation must come first
     * because applyFocusNavigation asserts the buttons are present.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val activity = activity!!
        val layoutId = R.layout.fragment_ot_tv_pc
        var view: View
        // On TV devices the inflater is cloned with a ContextThemeWrapper so the layout picks up
        // the TV preference center theme. Other devices inflate with the caller's theme.
        if (CommonUtils.isTvDevice(activity)) {
            val contextThemeWrapper = ContextThemeWrapper(activity, R.style.OTTVPreferenceCenterTheme)
            view = inflater.cloneInContext(contextThemeWrapper)
                .inflate(layoutId, container, false)
        } else {
            view = inflater.inflate(layoutId, container, false)
        }

        recyclerView = view.findViewById(R.id.ot_tv_pc_group_list)
        // The list's own size does not depend on its adapter contents, which lets RecyclerView
        // skip relayout of the whole view when items change.
        recyclerView?.setHasFixedSize(true)
        // The layout manager is set only when an activity is attached. Without it, the
        // RecyclerView lays out no rows.
        getActivity()?.let {
            val linearLayoutManager = LinearLayoutManager(it)
            recyclerView?.setLayoutManager(linearLayoutManager)
        }

        confirmButton = view.findViewById(R.id.ot_tv_pc_confirm_choice_btn)
        acceptAllButton = view.findViewById(R.id.ot_tv_pc_accept_all_btn)
        rejectAllButton = view.findViewById(R.id.ot_tv_pc_reject_all_btn)
        continueButton = view.findViewById(R.id.ot_tv_pc_continue_btn)

        contentLayout = view.findViewById(R.id.ot_tv_pc_main_layout)
        detailsLayout = view.findViewById(R.id.ot_tv_pc_details_layout)
        closeButton = view.findViewById(R.id.ot_tv_pc_close_btn)
        headerText = view.findViewById(R.id.ot_tv_pc_header_text)
        backButton = view.findViewById(R.id.ot_tv_pc_back_btn)
        categoriesTitle = view.findViewById(R.id.ot_tv_pc_categories_title)
        dividerView = view.findViewById(R.id.ot_tv_pc_divider)

        // Focus-only (invisible) views for TV accessibility focus management
        subgroupFocusView = view.findViewById(R.id.ot_tv_pc_subgroup_focus)
        buttonSectionFocusView = view.findViewById(R.id.ot_tv_pc_button_section_focus)
        listItemFocusView = view.findViewById(R.id.ot_tv_pc_list_item_focus)
        // Assigning this lateinit here is what makes the progress handling in onViewCreated valid.
        progressBar = view.findViewById(R.id.ot_progress_pc)

        // Set key and focus listeners on the buttons layout
        applyFocusNavigation()
        return view
    }

    /**
     * Either fetches CMP data first, showing the progress bar and hiding content, or populates at
     * once when no valid CMP data is present. In both paths the back button is then made important
     * for accessibility.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This check alone picks the path: valid CMP data leads to a network fetch before
        // population, otherwise the stored data is used as is.
        val hasValidData = CmpConsentHelper.hasValidCmpData(requireContext())

        if (hasValidData) {
            val callback = object : OTCallback {
                override fun onSuccess(response: OTResponse) {
                    // On success the progress bar is hidden and the content shown before the
                    // preferences are touched, so the panel appears even while the flag update is
                    // pending.
                    progressBar.visibility = View.GONE
                    contentLayout!!.visibility = View.VISIBLE
                    val activity = activity!!
                    // The same preference resolution appears in populateList. A change to how the
                    // active profile's store is chosen must be made in both places.
                    val sharedPreference = activity.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                    val cmpEnabled = CmpConsentHelper.isCMPEnabled
                    // The CMP flag only selects which default-preferences file holds the
                    // multi-profile setting. Both branches pass mode 0.
                    val defaultOTSharedPreferences = if (cmpEnabled) {
                        OTDefaultPreferences(activity, ".OT_CMP_DEFAULT_USER", 0)
                    } else {
                        OTDefaultPreferences(activity, "OTT_DEFAULT_USER", 0)
                    }

                    val prefs = defaultOTSharedPreferences.getPreferences()
                    // Decides from the OT_ENABLE_MULTI_PROFILE entry in those default preferences
                    // whether reads and writes go to a per-profile store.
                    val enabled = MultiProfileHelper.isMultiProfileEnabled(
                        false,
                        prefs,
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                    // With multi-profile on, the store is wrapped in DualSharedPreferences keyed
                    // by the active profile ID, which defaults to an empty string when none is
                    // stored. Both branches build the same wrapper; the CMP branch only logs the
                    // ID.
                    val sharedPref = if (enabled) {
                        val activeProfileId = sharedPreference.getString(
                            "OT_ACTIVE_PROFILE_ID",
                            ""
                        )

                        if (cmpEnabled) {
                            OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeProfileId")
                            DualSharedPreferences(activity, sharedPreference, activeProfileId)
                        } else {
                            DualSharedPreferences(activity, sharedPreference, activeProfileId)
                        }
                    } else {
                        sharedPreference
                    }

                    // Clearing OT_CMP_PC_DATA_FETCH_REQUIRED marks the just-fetched data as
                    // current. apply() writes asynchronously, so the UI does not wait on disk.
                    val editor = sharedPref.edit()
                    editor.putBoolean("OT_CMP_PC_DATA_FETCH_REQUIRED", false)
                    editor.apply()

                    // Population runs only after the flag edit is queued, so a reader that checks
                    // the flag during population already sees false.
                    hideProgressAndPopulate(view)
                }

                // On failure the progress bar is hidden but the content stays hidden. Code 23, the
                // same code the back button sends, is passed to the host so the dialog can leave
                // this screen.
                override fun onFailure(response: OTResponse) {
                    progressBar.visibility = View.GONE
                    actionListener?.handleButtonClick(23)
                    OTLogger.log(
                        "TVPreferenceCenter", Log.ERROR, "Failed to fetch PC Data : $response"
                    )
                }
            }

            // The content is hidden until the fetch resolves, so stale data is never shown behind
            // the progress bar.
            progressBar.visibility = View.VISIBLE
            contentLayout?.visibility = View.GONE

            val context = requireContext()
            val dataFetcher = CmpDataFetcher(context)
            // Tying the fetch to viewLifecycleOwner scopes it to this view's lifetime.
            // CmpFetchCallback wraps the local callback together with the fetcher, environment and
            // SDK.
            dataFetcher.fetchData(
                context,
                viewLifecycleOwner,
                CmpFetchCallback(
                    dataFetcher,
                    CmpConsentHelper.environment,
                    otPublishersSdk,
                    callback
                )
            )
        } else {
            // No fetch is needed, so the panel is shown and filled straight away from stored data.
            progressBar.visibility = View.GONE
            contentLayout!!.visibility = View.VISIBLE
            hideProgressAndPopulate(view)
        }

        // super.onViewCreated runs only after the fetch has started or the UI has been populated.
        super.onViewCreated(view, savedInstanceState)
        // Posted rather than called directly, so the change lands after the current layout pass.
        postMakeAccessible()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun hideProgressAndPopulate(view: View): View {
        progressBar.visibility = View.GONE
        contentLayout?.visibility = View.VISIBLE

        if (MobileDataUtils.isDataAvailable(activity, "OT_PC")) {
            // Reads the model on each call, so a second call after a fetch picks up the new data
            // before populateUi uses it.
            pcDataModel = PreferenceCenterDataReader.getPreferenceCenterData(requireContext())
            pcUIProperty = pcDataModel?.pcUiProperty

            val appContext = requireContext().applicationContext
            // An injected SDK is kept. One is created only when none was set through setOTSdks or
            // the public field.
            if (appContext != null && otPublishersSdk == null) {
                otPublishersSdk = OTPublishersHeadlessSDK(appContext)
            }

            populateUi()
        }
        return view
    }

    /**
     * The observer is added to the current details fragment's lifecycle, fires on its next
     * ON_RESUME (at once when it is resumed) and then removes itself.
     */
    fun deferFocusToList(index: Int) {
        // Without a current details fragment no observer is added, but the index below is still
        // stored.
        detailsFragment?.lifecycle?.let {
            it.addObserver(
                object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            source.lifecycle.removeObserver(this)
                            // Focus goes to the details fragment once it is resumed, not at once,
                            // so its views exist when the request arrives.
                            detailsFragment?.requestFocusOnResume()
                        }
                    }
                }
            )
        }
        // The index is stored under OT_FOCUSED_PC_LIST_ITEM, and populateList restores the
        // selected row from it on the next build. Any other arguments on this fragment are
        // replaced.
        val bundle = Bundle().apply {
            putInt("OT_FOCUSED_PC_LIST_ITEM", index)
        }
        arguments = bundle
    }

    /**
     * Works like deferFocusToList, but on resume it calls restoreFocusOnResume and asserts the
     * details fragment still exists at that moment.
     */
    fun deferFocusToDetails(index: Int) {
        detailsFragment?.lifecycle?.let {
            it.addObserver(
                object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            source.lifecycle.removeObserver(this)
                            detailsFragment!!.restoreFocusOnResume()
                        }
                    }
                }
            )
        }

        val bundle = Bundle().apply {
            putInt("OT_FOCUSED_PC_LIST_ITEM", index)
        }
        arguments = bundle
    }

    /**
     * Queued on the back button's message queue, so it runs after the view has been attached and
     * laid out.
     */
    fun postMakeAccessible() {
        backButton!!.post { makeImportantForAccessibility() }
    }

    // Shows the focus helper views in accessibility mode and wires key and focus listeners
    private fun applyFocusNavigation() {
        // In accessibility mode the invisible helper views are made focusable, visible targets.
        // Moving left from any of the three action buttons lands on the button-section helper,
        // whose listener below sends focus back to the list.
        activity?.let { constantActivity ->
            if (AccessibilityHelper.isAccessibilityActive(constantActivity)) {
                subgroupFocusView?.visibility = View.VISIBLE
                buttonSectionFocusView?.visibility = View.VISIBLE
                listItemFocusView?.visibility = View.VISIBLE
                acceptAllButton?.nextFocusLeftId = R.id.ot_tv_pc_button_section_focus
                rejectAllButton?.nextFocusLeftId = R.id.ot_tv_pc_button_section_focus
                confirmButton?.nextFocusLeftId = R.id.ot_tv_pc_button_section_focus
            }
        }

        // All six buttons share this fragment's onKey. The !! asserts mean the layout must contain
        // each of them.
        confirmButton!!.setOnKeyListener(this)
        acceptAllButton!!.setOnKeyListener(this)
        rejectAllButton!!.setOnKeyListener(this)
        continueButton!!.setOnKeyListener(this)
        closeButton!!.setOnKeyListener(this)
        backButton!!.setOnKeyListener(this)

        // Focus changes restyle the focused or unfocused button through onFocusChange.
        confirmButton!!.onFocusChangeListener = this
        acceptAllButton!!.onFocusChangeListener = this
        rejectAllButton!!.onFocusChangeListener = this
        continueButton!!.onFocusChangeListener = this
        closeButton!!.onFocusChangeListener = this
        backButton!!.onFocusChangeListener = this

        // Focus reaching the subgroup helper is passed on to the last focused list row through a
        // scroll and a delayed focus request.
        subgroupFocusView?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log(
                    "TVPreferenceCenter",
                    Log.DEBUG,
                    "Forwarding focus to last RV item, called from details and subgroup list items."
                )
                focusLastListItem()
            }
        }

        // Focus reaching the button-section helper is passed on to the details fragment through
        // deferFocusToList, using the last known row index.
        buttonSectionFocusView?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log(
                    "TVPreferenceCenter",
                    Log.DEBUG,
                    "Forwarding focus to last focused item, called from Button section."
                )
                deferFocusToList(focusedItemIndex)
            }
        }

        // The list-item helper behaves like the button-section helper: focus is passed on to the
        // details fragment with the last focused row index.
        listItemFocusView?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log(
                    "TVPreferenceCenter",
                    Log.DEBUG,
                    "Forwarding focus to last focused item, called from RV item section."
                )
                deferFocusToList(focusedItemIndex)
            }
        }
    }

    /**
     * Announces the categories heading, but only when the system accessibility manager is enabled.
     * In accessibility mode it also maps each button's accessibility click to the same action as
     * its key press.
     */
    private fun setupAccessibilityActions() {
        val accessibilityManager = activity?.let {
            (it.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
                .takeIf { acm -> acm.isEnabled }
        }

        // The announcement text is the title, a period, then the PcProperty content description.
        // For example, a title of "Categories" with a description of "Choose" gives "Categories.
        // Choose".
        accessibilityManager?.let { acm ->
            categoriesTitle?.let { title ->
                val event = AccessibilityEvent.obtain()
                event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT

                val labelText = StringBuilder()
                // Marking the title as a heading lets screen readers jump to it in heading
                // navigation.
                ViewCompat.setAccessibilityHeading(title, true)
                labelText.append(title.text).append(". ")
                labelText.append(pcUIProperty?.contentDescription)

                event.contentDescription = labelText
                event.text.add(labelText)

                acm.sendAccessibilityEvent(event)
            }
        }

        // Each handler returns true, so the accessibility click counts as handled and the view's
        // default click is not run. The codes match onKey: accept-all sends 21, reject-all 22,
        // confirm 14 and back 23.
        activity?.let { activity ->
            if (AccessibilityHelper.isAccessibilityActive(activity)) {
                acceptAllButton?.forceClickAction {
                    actionListener?.handleButtonClick(21)
                    true
                }
                rejectAllButton?.forceClickAction {
                    actionListener?.handleButtonClick(22)
                    true
                }
                confirmButton?.forceClickAction {
                    actionListener?.handleButtonClick(14)
                    true
                }
                // Continue and close call ButtonUIHelper.handleButtonAction directly with a named
                // action rather than going through the host's integer codes.
                continueButton?.forceClickAction {
                    getActivity()?.let { con ->
                        ButtonUIHelper.handleButtonAction(
                            con,
                            otPublishersSdk,
                            eventListenerSetter,
                            "PREFERENCE_CENTER_CONTINUE_WITHOUT_ACCEPTING",
                            TvDataUtils.getInstance()
                        )
                    }
                    true
                }
                closeButton?.forceClickAction {
                    getActivity()?.let { con ->
                        ButtonUIHelper.handleButtonAction(
                            con,
                            otPublishersSdk,
                            eventListenerSetter,
                            "PREFERENCE_CENTER_CLOSE",
                            TvDataUtils.getInstance()
                        )
                    }
                    true
                }
                backButton?.forceClickAction {
                    actionListener?.handleButtonClick(23)
                    true
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun populateUi() {
        try {
            // The panel background defaults to white and the menu color below to the panel's;
            // Color.parseColor rejects badly formed values with an exception these catch blocks do
            // not handle.
            val backgroundColor = pcUIProperty?.backgroundColor ?: "#FFFFFF"

            contentLayout?.setBackgroundColor(Color.parseColor(backgroundColor))
            detailsLayout?.setBackgroundColor(Color.parseColor(backgroundColor))

            // The list uses the menu color when one is set, otherwise the panel background. With
            // no PcProperty colors at all, both end up white.
            recyclerView?.setBackgroundColor(
                Color.parseColor(
                    pcUIProperty?.menuProperty?.backgroundColor ?: backgroundColor
                )
            )

            // The three action buttons are styled before updateDividerVisibility runs, because the
            // divider depends on their resulting visibility.
            val consentProperty = pcUIProperty!!.confirmMyChoiceProperty
            ButtonUIHelper.applyButtonStyle(consentProperty, confirmButton!!)
            ButtonUIHelper.applyButtonStyle(pcUIProperty!!.acceptAllButtonProperty, acceptAllButton!!)
            ButtonUIHelper.applyButtonStyle(pcUIProperty!!.rejectAllButtonProperty, rejectAllButton!!)
            updateDividerVisibility(confirmButton!!, acceptAllButton!!, rejectAllButton!!)

            // Both the back and close icons are tinted with the confirm-choice button property,
            // not their own properties.
            applyButtonIconStyle(backButton!!, false, consentProperty)

            val closeButtonProperty = pcUIProperty?.closeButtonProperty
            applyButtonIconStyle(closeButton!!, false, consentProperty)

            backButton!!.visibility = View.VISIBLE
            backButton!!.contentDescription = pcUIProperty?.backButtonProperty?.accessibilityLabel

            // The close button and header text share the close-text visibility, so they always
            // appear or hide together.
            closeButton!!.visibility = closeButtonProperty?.closeTextProperty?.visibility!!
            headerText!!.visibility = closeButtonProperty!!.closeTextProperty.visibility!!
            val closeLabel = closeButtonProperty.closeTextProperty.text()

            // The label becomes both the close button's spoken description and the header text,
            // but only when the button is visible and the label is non-empty.
            if (closeButton!!.visibility == View.VISIBLE
                && !CommonUtils.isNullOrEmpty(closeLabel)
            ) {
                closeButton!!.contentDescription = closeLabel
                headerText!!.text = closeLabel
            }

            // Gray is used whenever the PC text color is null or empty. The same color is applied
            // to the header and the categories title.
            var textColor: String? = "#808080"
            if (pcUIProperty?.pcTextProperty?.color.isNullOrEmpty().not()) {
                textColor = pcUIProperty?.pcTextProperty?.color
            }

            headerText!!.setTextColor(Color.parseColor(textColor))

            var categoriesTitleText: String? = "Preference Center - Categories"
            if (!CommonUtils.isNullOrEmpty(pcUIProperty?.categoriesTitleText)) {
                categoriesTitleText = pcUIProperty?.categoriesTitleText
            }

            if (!CommonUtils.isNullOrEmpty(categoriesTitleText)) {
                categoriesTitle!!.setTextColor(Color.parseColor(textColor))
                categoriesTitle!!.visibility = View.VISIBLE
                categoriesTitle!!.text = categoriesTitleText
            }

            // The continue button becomes visible only when its text is non-empty. Otherwise it
            // keeps the layout's default visibility.
            val continueProperty = closeButtonProperty.continueButtonProperty
            val continueText = continueProperty.text()
            if (!CommonUtils.isNullOrEmpty(continueText)) {
                continueButton!!.text = continueText
                continueButton!!.visibility = View.VISIBLE

                // With showContinueButton set, only the text color and the panel background are
                // applied, which matches the focus handling in onFocusChange. Otherwise the full
                // button style is used.
                if (closeButtonProperty.showContinueButton) {
                    ButtonUIHelper.applyButtonColors(
                        continueButton!!, continueProperty.color(), backgroundColor
                    )
                } else {
                    ButtonUIHelper.applyButtonStyle(continueProperty, continueButton!!)
                }
            }

            // The list is built before the accessibility setup, so the announcement and click
            // overrides are added after the groups exist.
            populateList()
            setupAccessibilityActions()
        } catch (ex: JSONException) {
            ErrorLogHelper.log(
                ex,
                StringBuilder("JSON error while populating PC fields"),
                Log.ERROR,
                "TVPreferenceCenter"
            )
        } catch (ex: IndexOutOfBoundsException) {
            // The exception message is appended directly after the text with no separator.
            OTLogger.log(
                "TVPreferenceCenter", Log.ERROR, "error while populating PC list" + ex.message
            )
        }
    }

    /**
     * Every check runs in turn for each key event. The action dispatches above the final if-chain
     * do not consume the event; only the early returns and the focus moves at the end return true.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

        var result = false
        // This is null when no activity is cached, and then the == true tests below fail. It is
        // false only when accessibility is enabled, the UI mode is television and the device
        // manufacturer matches the fixed string, with case ignored.
        val isNotFireTvAccessible = activity?.let {
            val accessibilityManager =
                (it.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)

            !(
                    accessibilityManager.isEnabled && (it.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION && Build.MANUFACTURER.equals(
                        "Amazon", ignoreCase = true
                    ))
        }

        // Key actions are the codes returned by ButtonUIHelper.getKeyAction
        if (v.id == R.id.ot_tv_pc_confirm_choice_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 21
        ) {
            // No return follows, so the later checks still run for this same event.
            actionListener!!.handleButtonClick(14)
        }

        // Code 24 on confirm, accept-all or reject-all moves focus back into the details fragment
        // and consumes the event. These checks assert the details fragment exists.
        if (v.id == R.id.ot_tv_pc_confirm_choice_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 24
        ) {
            detailsFragment!!.restoreFocusOnResume()
            return true
        }

        if (v.id == R.id.ot_tv_pc_accept_all_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 24
        ) {
            detailsFragment!!.restoreFocusOnResume()
            return true
        }

        if (v.id == R.id.ot_tv_pc_reject_all_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 24
        ) {
            detailsFragment!!.restoreFocusOnResume()
            return true
        }

        if (v.id == R.id.ot_tv_pc_accept_all_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 21
        ) {
            actionListener!!.handleButtonClick(21)
        }

        if (v.id == R.id.ot_tv_pc_reject_all_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 21
        ) {
            actionListener!!.handleButtonClick(22)
        }

        // A back-key release on any of the six buttons asks the host to handle code 23, whatever
        // else this event also triggers.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            actionListener?.handleButtonClick(23)
        }

        if (v.id == R.id.ot_tv_pc_close_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 21
        ) {
            ButtonUIHelper.handleButtonAction(
                getActivity(),
                otPublishersSdk,
                eventListenerSetter,
                "PREFERENCE_CENTER_CLOSE",
                TvDataUtils.getInstance()
            )
        }

        if (v.id == R.id.ot_tv_pc_continue_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 21
        ) {
            ButtonUIHelper.handleButtonAction(
                getActivity(),
                otPublishersSdk,
                eventListenerSetter,
                "PREFERENCE_CENTER_CONTINUE_WITHOUT_ACCEPTING",
                TvDataUtils.getInstance()
            )
        }

        if (v.id == R.id.ot_tv_pc_back_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 21
        ) {
            actionListener!!.handleButtonClick(23)
        }

        // Only one branch of this chain can run. Code 26 from close or continue goes to confirm.
        // Code 24 from close or continue goes to back. Code 22 from back goes to close, then
        // continue, then confirm, picking the first that is visible. Code 26 from back refreshes
        // the list.
        if ((v.id == R.id.ot_tv_pc_close_btn || v.id == R.id.ot_tv_pc_continue_btn) && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 26
        ) {
            confirmButton!!.requestFocus()
            result = true
        } else if ((v.id == R.id.ot_tv_pc_close_btn || v.id == R.id.ot_tv_pc_continue_btn) && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 24 && isNotFireTvAccessible == true
        ) {
            backButton!!.requestFocus()
            result = true
        } else if (v.id == R.id.ot_tv_pc_back_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 22 && isNotFireTvAccessible == true
        ) {

            val continueButtonSafe = continueButton

            // For example, if close is hidden and continue is visible, focus goes to continue. If
            // both are hidden, it goes to confirm.
            if (closeButton?.visibility == View.VISIBLE) {
                closeButton!!.requestFocus()
            } else if (continueButtonSafe?.visibility == View.VISIBLE) {
                continueButton!!.requestFocus()
            } else {
                confirmButton!!.requestFocus()
            }
            result = true
        } else if (v.id == R.id.ot_tv_pc_back_btn && ButtonUIHelper.getKeyAction(
                keyCode, event
            ) == 26
        ) {
            // A full notifyDataSetChanged rebinds every row, which lets the adapter redraw its
            // selection and focus state.
            adapter!!.notifyDataSetChanged()
            result = true
        }
        return result
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v.id == R.id.ot_tv_pc_confirm_choice_btn) {
            ButtonUIHelper.onButtonFocusChange(hasFocus, confirmButton, pcUIProperty?.confirmMyChoiceProperty)
        }
        if (v.id == R.id.ot_tv_pc_reject_all_btn) {
            ButtonUIHelper.onButtonFocusChange(hasFocus, rejectAllButton, pcUIProperty?.rejectAllButtonProperty)
        }
        if (v.id == R.id.ot_tv_pc_accept_all_btn) {
            ButtonUIHelper.onButtonFocusChange(hasFocus, acceptAllButton, pcUIProperty?.acceptAllButtonProperty)
        }
        if (v.id == R.id.ot_tv_pc_continue_btn) {
            val closeBtnProp = pcUIProperty?.closeButtonProperty
            val continueBtCurrent = closeBtnProp?.continueButtonProperty
            // This follows populateUi's branch: with showContinueButton set, the continue button
            // uses its text color against the panel background, otherwise the full focus style of
            // its property.
            if (closeBtnProp?.showContinueButton == true) {
                if (continueBtCurrent != null) {
                    val textColor = continueBtCurrent.color()
                    ButtonUIHelper.applyFocusStyle(
                        hasFocus, continueButton!!, continueBtCurrent, textColor, pcUIProperty?.backgroundColor
                    )
                }
            } else {
                ButtonUIHelper.onButtonFocusChange(
                    hasFocus, continueButton, continueBtCurrent
                )
            }
        }
        // Like populateUi, the close and back icons are retinted with the confirm-choice property
        // on focus changes.
        if (v.id == R.id.ot_tv_pc_close_btn) {
            pcUIProperty?.confirmMyChoiceProperty?.let {
                applyButtonIconStyle(closeButton!!, hasFocus, it)
            }
        }
        if (v.id == R.id.ot_tv_pc_back_btn) {
            pcUIProperty?.confirmMyChoiceProperty?.let {
                applyButtonIconStyle(backButton!!, hasFocus, it)
            }
        }
    }

    /**
     * Handles codes sent from the back-button side. Code 24 refreshes the list, 22 focuses
     * confirm, and 18 and 17 are passed to the host. Any other code does nothing.
     */
    fun handleButtonClickForBack(keyCodeSafe: Int) {
        if (keyCodeSafe == 24) {
            adapter!!.notifyDataSetChanged()
        }
        if (keyCodeSafe == 22) {
            confirmButton!!.requestFocus()
        }
        if (keyCodeSafe == 18) {
            actionListener!!.handleButtonClick(18)
        }
        if (keyCodeSafe == 17) {
            actionListener!!.handleButtonClick(17)
        }
    }

    // Opens the PC consent details fragment.
    private fun showGroupDetails(groupIfAny: JSONObject?) {
        // A null group is ignored, leaving the current details and the back stack as they were.
        if (groupIfAny != null) {
            // A new ConsentFragment is built on every call. It gets this fragment as its action
            // listener and shares the SDK and PC data model.
            val consentFragment = ConsentFragment().apply {

                arguments = Bundle().apply {
                    putString("GroupDetails", "GroupDetails")
                }

                val isNotFirstTime = groupDetails != null
                this.groupDetails = groupIfAny

                if (isNotFirstTime) {
                    refreshDetails()
                }
                // This assert requires eventListenerSetter to be set before any group is shown.
                eventListener = eventListenerSetter!!
                actionListener = this@TvPreferenceCenterFragment
                sdk = otPublishersSdk
                this.pcDataModel = this@TvPreferenceCenterFragment.pcDataModel
                pcUiProperty = pcDataModel?.pcUiProperty
            }
            // Keeping the reference lets the deferFocus methods and onKey send focus into the
            // fragment currently shown.
            detailsFragment = consentFragment

            // Each selection replaces the details container and adds a back stack entry, so the
            // entries grow with every group opened.
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.ot_tv_pc_details_container, detailsFragment!!
                )
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * The details are always shown, even for NO_POSITION or an unchanged row. The selection and
     * focus index change only for a valid, new position. For example, with selection 0, selecting
     * 3 sets both to 3; selecting 3 again only re-shows the details.
     */
    fun selectGroup(groupIfAny: JSONObject?, position: Int) {
        showGroupDetails(groupIfAny)
        if (position != RecyclerView.NO_POSITION && position != adapter!!.selectedPosition) {
            adapter!!.selectedPosition = position
            focusedItemIndex = position
        }

    }

    // Reads the stored PC groups and populates the group list RecyclerView
    private fun populateList() {
        // Without an activity the list is silently left empty.
        val activity = activity ?: return
        val sharedPreference = activity.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            Context.MODE_PRIVATE
        )

        val cmpEnabled = CmpConsentHelper.isCMPEnabled
        val defaultOTSharedPreferences = if (cmpEnabled) {
            OTDefaultPreferences(activity, ".OT_CMP_DEFAULT_USER", 0)
        } else {
            OTDefaultPreferences(activity, "OTT_DEFAULT_USER", 0)
        }

        val prefs = defaultOTSharedPreferences.getPreferences()
        val enabled = MultiProfileHelper.isMultiProfileEnabled(
            false,
            prefs,
            "OT_ENABLE_MULTI_PROFILE"
        )

        val sharedPref = if (enabled) {
            val activeProfileId = sharedPreference.getString(
                "OT_ACTIVE_PROFILE_ID",
                ""
            )

            if (cmpEnabled) {
                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeProfileId")
                DualSharedPreferences(activity, sharedPreference, activeProfileId)
            } else {
                DualSharedPreferences(activity, sharedPreference, activeProfileId)
            }
        } else {
            sharedPreference
        }

        // Both status maps are optional. Missing or empty values are skipped, and only non-empty
        // strings are parsed.
        val consentMapRaw = sharedPref.getString(
            "OT_CMP_CONSENT_STATUS_MAP", null
        )
        val legitimateMapRaw = sharedPref.getString(
            "OT_CMP_LI_STATUS_MAP", null
        )
        // Parsing validates the stored status maps; malformed JSON throws JSONException
        if (!consentMapRaw.isNullOrEmpty()) JSONObject(consentMapRaw)
        if (!legitimateMapRaw.isNullOrEmpty()) JSONObject(legitimateMapRaw)

        // A missing or empty OT_CMP_PC_GROUPS value gives an empty stored-group array, so only the
        // prepended items are listed.
        val emptyGroups = JSONArray()
        val storedGroupsRaw = sharedPref.getString(
            "OT_CMP_PC_GROUPS", ""
        )
        val baseGroups = storedGroupsRaw?.let {
            if (it.isEmpty()) emptyGroups else JSONArray(it)
        } ?: emptyGroups

        // For example, three stored groups on the IAB v2 template give five rows: the notice, the
        // partners link, then the three groups.
        val confirmedGroups = buildGroupsList(baseGroups)

        if (confirmedGroups.length() > 0) {
            // Restores the row saved by deferFocusToList or deferFocusToDetails. It is 0 when no
            // arguments or no saved key exist.
            val focusedIdx = arguments?.let {
                if (it.containsKey("OT_FOCUSED_PC_LIST_ITEM")) it.getInt(
                    "OT_FOCUSED_PC_LIST_ITEM"
                ) else 0
            } ?: 0

            // The adapter receives this fragment so that row selection calls back into
            // selectGroup.
            adapter = GroupListAdapter(activity, confirmedGroups, this, pcUIProperty!!)
            focusedItemIndex = focusedIdx
            adapter!!.selectedPosition = focusedIdx

            recyclerView?.adapter = adapter!!

            if (confirmedGroups.length() > 0) {
                // The details open on row 0, which is the notice item when the list was built,
                // even when focusedIdx points to another row.
                showGroupDetails(confirmedGroups.getJSONObject(0))
            }
        }
    }

    // Prepends the alert notice item and, for the IAB v2 template, the partners link item to the stored groups.
    private fun buildGroupsList(
        rawHost: JSONArray
    ): JSONArray {
        val parent = JSONObject()
        val flat = JSONArray()

        try {
            parent.put("groupName", pcUIProperty!!.titleProperty.text)
            parent.put(
                "groupDescription", pcUIProperty!!.pcTextProperty.text
            )
            // isAlertNotice and IS_PARTNERS_LINK are the flags that mark these synthetic rows,
            // telling them apart from stored groups.
            parent.put("isAlertNotice", true)
            flat.put(parent)

            if (pcDataModel!!.isIabV2Template) {
                val partners = JSONObject()
                val linkPro = pcUIProperty?.partnersLinkProperty
                val txtPro = linkPro?.textProperty
                partners.put("groupName", txtPro?.text)
                partners.put("groupDescription", "")
                partners.put("IS_PARTNERS_LINK", true)
                flat.put(partners)
            }

            // Stored groups keep their order after the prepended items.
            val rawCount = rawHost.length()
            for (y in 0 until rawCount) {
                flat.put(rawHost.getJSONObject(y))
            }

            return flat
        } catch (exception: JSONException) {
            ErrorLogHelper.log(
                "Exception while setting alert notice text, err : ",
                exception,
                Log.ERROR,
                "OneTrust"
            )
        }
        return rawHost
    }

    /**
     * The divider shows only when the confirm button is visible together with at least one of
     * accept-all or reject-all. Its color is the PC text color, or gray when that is missing or
     * cannot be parsed.
     */
    private fun updateDividerVisibility(
        confirmButton: Button,
        acceptAllButton: Button,
        rejectAllButton: Button
    ) {
        val divider = dividerView

        val consentVisible = confirmButton.visibility == View.VISIBLE
        val anyAllButtonVisible = acceptAllButton.visibility == View.VISIBLE
                || rejectAllButton.visibility == View.VISIBLE

        if (consentVisible && anyAllButtonVisible) {
            divider?.visibility = View.VISIBLE
            divider?.apply {
                val textColor = pcUIProperty?.pcTextProperty?.color
                val fallbackColor = Color.GRAY
                // ColorParser returns the fallback instead of throwing, unlike the
                // Color.parseColor calls in populateUi.
                val parsedColor = ColorParser.parseColorOrDefault(fallbackColor, textColor)

                setBackgroundColor(parsedColor)
            }
        } else {
            divider?.visibility = View.GONE
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun applyButtonIconStyle(
        button: ImageView,
        isFocused: Boolean,
        buttonProperty: ButtonProperty
    ) {
        val hexColor = pcUIProperty?.pcTextProperty?.color
        val finalColor = if (hexColor.isNullOrEmpty()) "#808080" else hexColor
        ButtonUIHelper.applyImageStyle(isFocused, buttonProperty, button, finalColor)
    }

    // Scrolls to the last focused list item and focuses it after a short delay.
    private fun focusLastListItem() {
        // Scrolling first brings the row into the layout. The 500 ms delay gives it time to be
        // bound before restoreFocusToItem looks it up.
        recyclerView!!.scrollToPosition(focusedItemIndex)
        recyclerView!!.postDelayed({ restoreFocusToItem() }, 500)
    }

    private fun restoreFocusToItem() {
        // If the row has no view yet, for example when it is still off screen, nothing is focused.
        val layoutManager = recyclerView!!.layoutManager
        val targetView = layoutManager!!.findViewByPosition(focusedItemIndex)
        if (targetView != null) {
            targetView.requestFocus()
            // The explicit TYPE_VIEW_FOCUSED event makes screen readers announce the row that
            // received focus.
            targetView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    private fun makeImportantForAccessibility() {
        // Marks the back button as important, so accessibility services include it.
        backButton!!.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }

    companion object {
        // Routes the accessibility click action of the view to the given handler
        @JvmStatic
        fun View.forceClickAction(onClick: () -> Boolean) {
            // This replaces any accessibility delegate the view already had. Only ACTION_CLICK is
            // routed to the handler, and every other action keeps the default behavior.
            setAccessibilityDelegate(object : View.AccessibilityDelegate() {
                override fun performAccessibilityAction(
                    host: View,
                    actionId: Int,
                    args: Bundle?
                ): Boolean {
                    if (actionId == AccessibilityNodeInfo.ACTION_CLICK) {
                        return onClick()
                    }
                    return super.performAccessibilityAction(host, actionId, args)
                }
            })
        }
    }

    /** The app's listener of UI events, handed on to the details of each group. */
    @JvmName("setEventListenerSetterOf")
    fun setEventListenerSetter(listener: OTEventListener?) {
        // @JvmName keeps this JVM method from clashing with the setter generated for the public
        // eventListenerSetter property.
        eventListenerSetter = listener
    }

    /** The TV consent dialog that hosts this screen and handles its buttons. */
    @JvmName("setActionListenerOf")
    fun setActionListener(listener: TvConsentDialogFragment?) {
        // As above, the renamed JVM method avoids a clash with the generated setter of
        // actionListener.
        actionListener = listener
    }

    /**
     * Setting the SDK before population stops hideProgressAndPopulate from creating its own
     * instance.
     */
    fun setOTSdks(sdk: OTPublishersHeadlessSDK?) {
        otPublishersSdk = sdk
    }
}
