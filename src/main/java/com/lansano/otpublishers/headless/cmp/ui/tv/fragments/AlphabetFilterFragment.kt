package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Event.OTEventListener
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Helper.SdkListConsentHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvPcDataManager
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvSdkDataManager
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataUtils
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CmpUiConfig
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.ConsentUiParser
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.PreferenceCenterDataReader
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.SdkListAdapter

import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList

/**
 * A single instance handles key and focus events for all the header, filter and consent buttons,
 * so onKey and onFocusChange branch on the view id rather than on separate listener objects.
 */
class AlphabetFilterFragment : BottomSheetDialogFragment(), View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * This and the other lateinit views are assigned only in onCreateView; any method touching
     * them before that point throws UninitializedPropertyAccessException.
     */
    lateinit var filterAlphabetSZ: Button
    lateinit var sdkListFilter: ImageButton
    /**
     * Holds the range keys ("A_F", "G_L", "M_R", "S_Z") currently switched on; it is null until
     * onCreate creates an empty list, and its contents are copied into the adapter's
     * alphabetBracket after each toggle.
     */
    var selectedAlphabets: ArrayList<String>? = null
    /**
     * Captured in onCreate; when it is null, onCreateView inflates the layout without binding or
     * styling anything.
     */
    var hostActivity: FragmentActivity? = null

    /**
     * When set, handleButtonAction hands accept, reject and confirm actions to this fragment
     * instead of firing the SDK event directly.
     */
    var tvConsentFragment: TvConsentDialogFragment? = null

    lateinit var sdkList: RecyclerView
    lateinit var sdkMainLyt: RelativeLayout
    lateinit var pcButtonLyt: LinearLayout
    lateinit var sdkListBack: ImageButton
    var sdkListAdapter: SdkListAdapter? = null
    /**
     * Range key whose button receives focus when focus comes back through the filter bridge; it
     * starts as "A_F" and is moved by toggleAlphabetFilter.
     */
    var currentAlphabetKey: String? = null
    var headlessSdk: OTPublishersHeadlessSDK? = null
    var eventListener: OTEventListener? = null
    /**
     * Set to true when a bridge forwards focus into the detail pane; onKey then answers action 24
     * on the bottom buttons by restoring focus inside the detail fragment instead of refreshing
     * the list.
     */
    var focusOnDetail = false
    lateinit var sdkCloseIconLabel: TextView
    lateinit var sdkListTitle: TextView
    lateinit var sdkCloseIcon: ImageButton
    lateinit var btnClose: Button
    lateinit var buttonDivider: View
    /**
     * The detail fragment most recently created by showDetail; the bridges and onKey ask it to
     * restore its last focus.
     */
    var sdkDetailFragment: OnOffConsentFragment? = null
    /**
     * The four redirector views stay hidden unless touch exploration is enabled, in which case
     * setupListeners makes them visible so screen-reader navigation lands on them and is
     * forwarded.
     */
    lateinit var focusRedirectorViewForRVItems: View

    lateinit var rightFocusRedirectorViewForDetailsPage: View
    lateinit var btnSdkListConfirm: Button
    lateinit var leftFocusRedirectorViewForDetailsPage: View
    lateinit var btnSdkListAccept: Button
    lateinit var filterFocusRedirectorView: View
    lateinit var btnSdkListReject: Button
    /**
     * Row position that scrollToAndFocusItem scrolls to and focuses; it starts at 0, the first
     * row.
     */
    var lastFocusedRvPosition: Int = 0
    /**
     * Parsed in onCreateView and copied into the static uiConfig fields of the detail and filter
     * fragments before they are shown.
     */
    var uiConfig: CmpUiConfig? = null
    lateinit var filterAlphabetAF: Button
    lateinit var filterAlphabetGL: Button
    lateinit var filterAlphabetMR: Button
    /**
     * Purpose ids chosen in the filter dialog; an empty list means no purpose filter, and
     * isAlphabetSelected treats any non-view-Button as selected exactly when this is non-empty.
     */
    var selectedPurposes: ArrayList<String> = ArrayList()

    @RequiresApi(api = 21)
    fun applyButtonColors(button: Button, selected: Boolean, bgColorHex: String?, textColorHex: String?) {
        val hasMenuColors = pcProperty?.confirmMyChoiceProperty?.highlightColor?.isNotEmpty() == true
        if (hasMenuColors) {
            ButtonUIHelper.applyMenuButtonStyle(false, button, selected, pcProperty?.confirmMyChoiceProperty, pcProperty?.menuProperty)
            return
        }
        pcProperty?.let {
            applyFilterColors(bgColorHex, textColorHex, button, it)
        }
    }

    fun showDetailFragment(fragment: OnOffConsentFragment) {
        // Each call replaces the detail container and pushes a back-stack entry, then observes the
        // new fragment so that its ON_RESUME clears focus from the three bottom buttons.
        childFragmentManager.beginTransaction().replace(R.id.ot_sdk_detail_container, fragment).addToBackStack(null).commit()
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            onLifecycleEvent(event)
        })
    }

    private fun onLifecycleEvent(event: Lifecycle.Event) {
        // Only ON_RESUME is acted on; every other lifecycle event passes through unchanged.
        if (event == Lifecycle.Event.ON_RESUME) {
            btnSdkListReject.clearFocus()
            btnSdkListAccept.clearFocus()
            btnSdkListConfirm.clearFocus()
        }
    }

    @RequiresApi(api = 21)
    fun applyFilterColors(
        bgColorHex: String?,
        textColorHex: String?,
        view: View,
        pcProperty: PcProperty,
    ) {
        // Both colors are required; if either is null the view keeps whatever tint it already has.
        if (bgColorHex == null || textColorHex == null) return

        // ColorParser.parseColor takes a fallback first, here black for the background and gray
        // for text or icon tint.
        view.background.setTint(ColorParser.parseColor(Color.BLACK, bgColorHex))
        when (view) {
            is Button -> view.setTextColor(ColorParser.parseColor(Color.GRAY, textColorHex))
            is ImageButton -> {
                // The purpose filter icon keeps the passed text color unless purposes are
                // selected, in which case the menu's selected text and background colors replace
                // both.
                var textColor: String? = textColorHex

                // For an ImageButton isAlphabetSelected means selectedPurposes is non-empty; for
                // example, with one purpose chosen the icon is tinted with
                // menuProperty.selectedBackgroundColor.
                if (isAlphabetSelected(view)) {
                    val menuProperty = pcProperty.menuProperty
                    textColor = menuProperty.selectedTextColor
                    view.background.setTint(ColorParser.parseColor(Color.BLACK, menuProperty.selectedBackgroundColor))
                }
                ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(ColorParser.parseColor(Color.GRAY, textColor)))
            }
        }
    }

    @RequiresApi(api = 21)
    fun updateSelectedPurposes(updatedPurposes: ArrayList<String>) {
        selectedPurposes = updatedPurposes
        sdkListAdapter?.selectedPurposes = updatedPurposes

        // Passing false styles the icon as not focused, so applyFilterState picks the selected
        // colors when purposes exist and the plain colors when the list is empty.
        pcProperty?.confirmMyChoiceProperty?.let { applyFilterState(false, sdkListFilter, it) }
        val filteredList = sdkListAdapter?.getFilteredSdkList()
        // A non-null empty result gets the placeholder row; a null result (no adapter) falls to
        // the else branch, where every adapter call is a no-op and no detail is shown.
        if (filteredList != null && filteredList.isEmpty()) {
            addEmptyFilterOption(filteredList)
        } else {
            // Selection moves back to the first row so the highlighted row matches the detail
            // opened below.
            sdkListAdapter?.selectedPosition = 0
            sdkListAdapter?.notifyDataSetChanged()
            if (!filteredList.isNullOrEmpty()) {
                showDetail(filteredList[0])
            }
        }
        sdkListFilter.isSelected = isAlphabetSelected(sdkListFilter)
        // The description is rebuilt only when accessibility is on, and passes true for the
        // screen-reader flag because that condition already holds.
        if (hostActivity?.let { AccessibilityHelper.isAccessibilityEnabled(it) } == true) {
            sdkListFilter.contentDescription = AccessibilityHelper.getFilterDescription(
                pcProperty?.filterLabel.orEmpty(),
                true,
                sdkListFilter.isFocused,
                isAlphabetSelected(sdkListFilter),
                pcProperty?.selectedAriaLabel ?: "Selected"
            )
        }

    }

    fun showDetail(item: JSONObject) {
        // The listener and SDK are copied to locals because inside the apply block an unqualified
        // eventListener or headlessSdk would refer to the new fragment's own properties, not this
        // fragment's.
        val currentEventListener = eventListener
        val currentSdk = headlessSdk
        // A fresh detail fragment is built for every item; it receives this fragment as its list
        // owner and the item's JSON as its data.
        sdkDetailFragment = OnOffConsentFragment().apply {
            arguments = Bundle().apply {
                putString(
                    "FRAGMENT_TAG",
                    "OT_SDK_DETAIL_FRAGMENT"
                )
            }
            sdkListFragment = this@AlphabetFilterFragment
            sdkDetails = item
            this.eventListener = currentEventListener
            this.headlessSdk = currentSdk
        }
        // These static fields are shared by all detail fragments and are written before the
        // transaction is committed in showDetailFragment.
        OnOffConsentFragment.pcProperty = pcProperty
        OnOffConsentFragment.uiConfig = uiConfig

        sdkDetailFragment?.let {
            showDetailFragment(it)
        }
    }

    @RequiresApi(api = 21)
    fun applyFilterState(
        selected: Boolean,
        view: View,
        buttonProperty: ButtonProperty,
    ) {
        if (hostActivity?.let { AccessibilityHelper.isAccessibilityEnabled(it) } == true) {
            // Alphabet buttons describe themselves with their visible text; the purpose icon's
            // description always checks sdkListFilter, whichever ImageButton is passed.
            when (view) {
                is Button -> view.contentDescription = AccessibilityHelper.getAlphabetFilterDescription(
                    pcProperty?.alphabetFilterAriaLabel.orEmpty(),
                    view.text.toString(),
                    true,
                    selected,
                    isAlphabetSelected(view),
                    pcProperty?.selectedAriaLabel ?: "Selected"
                )

                is ImageButton -> view.contentDescription = AccessibilityHelper.getFilterDescription(
                    pcProperty?.filterLabel.orEmpty(),
                    true,
                    selected,
                    isAlphabetSelected(sdkListFilter),
                    pcProperty?.selectedAriaLabel ?: "Selected"
                )
            }
        }
        when {
            selected -> {
                // A non-empty highlight color switches to the shared menu style; otherwise focus
                // colors apply only when both focus background and focus text color are present,
                // and the view is left unchanged if either is missing.
                if (!CommonUtils.isNullOrEmpty(buttonProperty.highlightColor)) ButtonUIHelper.applyMenuButtonStyle(true, view, false, pcProperty?.confirmMyChoiceProperty, pcProperty?.menuProperty)
                else if (!CommonUtils.isNullOrEmpty(buttonProperty.focusBackgroundColor) && !CommonUtils.isNullOrEmpty(buttonProperty.focusTextColor)) {
                    // Color.parseColor is the platform call and throws IllegalArgumentException
                    // for a string it cannot parse, unlike the ColorParser calls that take a
                    // fallback.
                    view.background?.setTint(Color.parseColor(buttonProperty.focusBackgroundColor))
                    when (view) {
                        is Button -> view.setTextColor(Color.parseColor(buttonProperty.focusTextColor))
                        is ImageButton -> ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(Color.parseColor(
                            buttonProperty.focusTextColor
                        )))
                    }
                }
            }
            // Reached only when not focused; the selected look uses the menu's selected colors,
            // falling back to green for the background and gray for text or icon.
            isAlphabetSelected(view) -> {
                if (!CommonUtils.isNullOrEmpty(buttonProperty.highlightColor)) {
                    ButtonUIHelper.applyMenuButtonStyle(false, view, true, pcProperty?.confirmMyChoiceProperty, pcProperty?.menuProperty)
                } else {
                    view.background.setTint(
                        ColorParser.parseColor(
                            Color.GREEN,
                            pcProperty?.menuProperty?.selectedBackgroundColor)
                    )
                    when (view) {
                        is Button -> view.setTextColor(
                            ColorParser.parseColor(
                                Color.GRAY,
                                pcProperty?.menuProperty?.selectedTextColor)
                        )
                        is ImageButton -> ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(ColorParser.parseColor(
                            Color.GRAY, pcProperty?.menuProperty?.selectedTextColor
                        )))
                    }
                }
            }
            else -> {
                // Neither focused nor selected: the button's own background and text colors, with
                // the same green and gray fallbacks.
                if (!CommonUtils.isNullOrEmpty(buttonProperty.highlightColor)) ButtonUIHelper.applyMenuButtonStyle(
                    false,
                    view,
                    false,
                    pcProperty?.confirmMyChoiceProperty,
                    pcProperty?.menuProperty
                )
                else {
                    view.background.setTint(ColorParser.parseColor(Color.GREEN, buttonProperty.backgroundColor))
                    when (view) {
                        is Button -> view.setTextColor(ColorParser.parseColor(Color.GRAY, buttonProperty.getTextColor()))
                        is ImageButton -> ImageViewCompat.setImageTintList(
                            view,
                            ColorStateList.valueOf(
                                ColorParser.parseColor(Color.GRAY, buttonProperty.getTextColor())
                            ))
                    }
                }
            }
        }
    }


    /**
     * For a Button, selection is read from its visible text plus the stored range keys: with
     * selectedAlphabets = ["G_L"], a button whose text starts with "G" matches and one starting
     * with "A" does not. A label must start with A, G, M or S to ever match. Any other view
     * reports whether purposes are selected.
     */
    fun isAlphabetSelected(view: View): Boolean =
      if (view is Button) {
          matchesAlphabetRange(view, "A_F", "A") ||
          matchesAlphabetRange(view, "G_L", "G") ||
          matchesAlphabetRange(view, "M_R", "M") ||
          matchesAlphabetRange(view, "S_Z", "S")
      } else { selectedPurposes.isNotEmpty()
      }

    /**
     * Returns false while selectedAlphabets is null, that is, before onCreate has run.
     */
    fun matchesAlphabetRange(button: Button, range: String, prefix: String): Boolean =
        selectedAlphabets?.contains(range) == true && button.text.toString().startsWith(prefix)



    /**
     * Must run after the views are bound; onCreateView calls it directly after the findViewById
     * block.
     */
    fun setupListeners() {
        // Under touch exploration the bridges are shown, and moving left from any of the three
        // bottom buttons goes to the right bridge, which forwards focus into the detail pane.
        if (hostActivity?.let { AccessibilityHelper.isTouchExplorationEnabled(it) } == true) {
            focusRedirectorViewForRVItems.visibility = View.VISIBLE
            rightFocusRedirectorViewForDetailsPage.visibility = View.VISIBLE
            leftFocusRedirectorViewForDetailsPage.visibility = View.VISIBLE
            filterFocusRedirectorView.visibility = View.VISIBLE

            btnSdkListConfirm.nextFocusLeftId = R.id.sdk_list_accessibility_focus_bridge_right
            btnSdkListAccept.nextFocusLeftId = R.id.sdk_list_accessibility_focus_bridge_right
            btnSdkListReject.nextFocusLeftId = R.id.sdk_list_accessibility_focus_bridge_right
        }

        // Set key listeners
        sdkListBack.setOnKeyListener(this)
        btnSdkListReject.setOnKeyListener(this)
        btnSdkListAccept.setOnKeyListener(this)
        btnSdkListConfirm.setOnKeyListener(this)
        sdkListFilter.setOnKeyListener(this)
        filterAlphabetAF.setOnKeyListener(this)
        filterAlphabetGL.setOnKeyListener(this)
        filterAlphabetMR.setOnKeyListener(this)
        filterAlphabetSZ.setOnKeyListener(this)

        // Set focus change listeners
        sdkListBack.onFocusChangeListener = this
        btnSdkListReject.onFocusChangeListener = this
        btnSdkListAccept.onFocusChangeListener = this
        btnSdkListConfirm.onFocusChangeListener = this
        sdkListFilter.onFocusChangeListener = this
        filterAlphabetAF.onFocusChangeListener = this
        filterAlphabetGL.onFocusChangeListener = this
        filterAlphabetMR.onFocusChangeListener = this
        filterAlphabetSZ.onFocusChangeListener = this
        btnClose.onFocusChangeListener = this
        btnClose.setOnKeyListener(this)
        sdkCloseIcon.setOnKeyListener(this)
        sdkCloseIcon.onFocusChangeListener = this

        // Focus redirection listeners
        focusRedirectorViewForRVItems.setOnFocusChangeListener { _, hasFocus ->
            onDetailsListFocus(hasFocus)
        }
        rightFocusRedirectorViewForDetailsPage.setOnFocusChangeListener { _, hasFocus ->
            onButtonSectionFocus(hasFocus)
        }
        leftFocusRedirectorViewForDetailsPage.setOnFocusChangeListener { _, hasFocus ->
            onRvItemSectionFocus(hasFocus)
        }
        filterFocusRedirectorView.setOnFocusChangeListener { _, hasFocus ->
            onFilterSectionFocus(hasFocus)
        }
    }

    /**
     * Forwards focus back to the last focused list row via scrollToAndFocusItem; losing focus does
     * nothing.
     */
    private fun onDetailsListFocus(hasFocus: Boolean) {
        if (hasFocus) {
            OTLogger.log("TV_PC_CONTENT", 3, "Forwarding focus to last RV item, called from details and subgroup list items.")
            scrollToAndFocusItem()
        }
    }

    /**
     * Both detail bridges mark focus as being in the detail pane and ask the current detail
     * fragment, if any, to restore its own last focus.
     */
    private fun onButtonSectionFocus(hasFocus: Boolean) {
        if (hasFocus) {
            OTLogger.log("TV_PC_CONTENT", 3, "Forwarding focus to last focused item, called from Button section.")
            focusOnDetail = true
            sdkDetailFragment?.restoreLastFocus()
        }
    }

    private fun onRvItemSectionFocus(hasFocus: Boolean) {
        if (hasFocus) {
            OTLogger.log("TV_PC_CONTENT", 3, "Forwarding focus to last focused item, called from RV item section.")
            focusOnDetail = true
            sdkDetailFragment?.restoreLastFocus()
        }
    }

    /**
     * Sends focus to the alphabet button for currentAlphabetKey.
     */
    private fun onFilterSectionFocus(hasFocus: Boolean) {
        if (hasFocus) {
            OTLogger.log("TV_PC_CONTENT", 3, "Forwarding focus to last focused item in filter section.")
            focusLastAlphabetFilter()
        }
    }

    /**
     * Appends a placeholder object carrying the no-results text and an IS_EMPTY_OBJECT flag to the
     * list the adapter returned, then refreshes with row 0 selected; no detail fragment is opened
     * for it.
     */
    fun addEmptyFilterOption(
        filteredList: ArrayList<JSONObject>,
    ) {
        val obj = JSONObject()
        try {
            obj.put("name", TvPcDataManager.getInstance().noResultsText)
            obj.put("IS_EMPTY_OBJECT", true)
        } catch (e: JSONException) {
            // A JSONException is logged and the possibly incomplete object is still appended.
            ErrorLogHelper.log("JSONException : ", e, 3, "TvSDKListFilter")
        }

        filteredList.add(obj)
        sdkListAdapter?.selectedPosition = 0
        sdkListAdapter?.notifyDataSetChanged()
    }

    fun focusLastAlphabetFilter() {
        // Unknown or null keys map to no button, and then nothing is focused.
        val alphabetFilterButton = when (currentAlphabetKey){
            "A_F" -> filterAlphabetAF
            "G_L" -> filterAlphabetGL
            "M_R" -> filterAlphabetMR
            "S_Z" -> filterAlphabetSZ
            else -> null
        }
        alphabetFilterButton?.let {
            // The button is marked important for accessibility before the delayed focus request,
            // which runs after 300 milliseconds.
            ViewCompat.setImportantForAccessibility(it, View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            alphabetFilterButton.postDelayed({
                it.requestFocusAndAnnounce()
            }, 300)
        }
    }

    /**
     * Requests focus and sends both a focus event and an accessibility-focus event so a screen
     * reader speaks the view.
     */
    private fun View.requestFocusAndAnnounce() {
        requestFocus()
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
    }

    fun scrollToAndFocusItem() {
        // Scrolling first lets the row be laid out; the 500 millisecond delay gives that layout
        // time, because findViewByPosition returns null for rows not yet on screen.
        sdkList.scrollToPosition(lastFocusedRvPosition)
        sdkList.postDelayed({
            focusLastFocusedRvItem()
        }, 500)
    }

    private fun focusLastFocusedRvItem() {
        val itemView = sdkList.layoutManager?.findViewByPosition(lastFocusedRvPosition)
        // If the row is still not laid out, focus is left where it is.
        if (itemView != null) {
            itemView.requestFocus()
            itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    fun showVendorFilter() {
        // The dialog gets this fragment's purpose list object and this fragment as its action
        // listener; the static pcProperty and uiConfig are set before show.
        val filterDialog = FilterDialogFragment().apply {
            arguments =
                Bundle().apply { putString("TV_PC_CONTENT", "OT_SDK_FILTER") }
            selectedPurposes = this@AlphabetFilterFragment.selectedPurposes
            actionListener = this@AlphabetFilterFragment
        }
        FilterDialogFragment.pcProperty = pcProperty
        FilterDialogFragment.uiConfig = uiConfig
        filterDialog.show(childFragmentManager, "OT_VENDOR_FILTER")
    }

    fun setupAccessibility() {
        // Importance is set inside post, so it applies after the current layout pass rather than
        // immediately.
        sdkListBack.post { sdkListBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES }
        sdkListBack.contentDescription = pcProperty?.backButtonProperty?.getText()
        // The delegate advertises a click action; performing it dismisses the dialog and still
        // returns the result of the default handling.
        sdkListBack.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }

            override fun performAccessibilityAction(
                host: View,
                action: Int,
                args: Bundle?
            ): Boolean {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    dismiss()
                }
                return super.performAccessibilityAction(host, action, args)
            }
        }
    }

    // Action codes as returned by ButtonUIHelper.getKeyAction
    fun handleDpadKey(keyCode: Int) {
        // The checks are independent: 24 refreshes the list, 22 moves focus to the confirm button,
        // and any other value does nothing.
        if (keyCode == 24) {
            sdkListAdapter?.notifyDataSetChanged()
        }
        if (keyCode == 22) {
            btnSdkListConfirm.requestFocus()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Every new instance starts with no ranges selected and "A_F" as the focus target for the
        // filter bridge.
        super.onCreate(bundle)
        hostActivity = activity
        selectedAlphabets = arrayListOf()
        currentAlphabetKey = "A_F"
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val dialog = super.onCreateDialog(bundle)
        // On show, the layout helper runs only when dialog creation is allowed, and the sheet is
        // made non-cancelable so outside taps do not close it.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            if (MobileDataUtils.isDialogCreationAllowed(activity, "OT_SDK_LISTonCreateDialog")) {
                FontUtils.setDialogLayout(requireActivity(), bottomSheetDialog)
            }
            bottomSheetDialog.setCancelable(false)
            bottomSheetDialog.setCanceledOnTouchOutside(false)
        }
        // Back is handled on key up only and consumed; it dismisses directly, without the SDK
        // consent update that the on-screen back button performs in onKey.
        dialog.setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // The back button is removed from accessibility before dismissal, as in the
                // back-button branch of onKey.
                sdkListBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                dismiss()
                true
            } else {
                false
            }
        }
        return dialog
    }


    @RequiresApi(api = 21)
    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {

        // With no host activity the layout is inflated bare: no views are bound, no colors applied
        // and no adapter attached.
        return hostActivity?.run {
            // The SDK theme is applied through a wrapped inflater only when CommonUtils reports it
            // should be used.
            val inflatedView = if (CommonUtils.shouldUseOTTheme(this)) {
                inflater.cloneInContext(
                    ContextThemeWrapper(
                        this,
                        R.style.OTSdkListTvTheme
                    )
                ).inflate(R.layout.ot_sdk_list_tvfragment, group, false)
            } else
                inflater.inflate(R.layout.ot_sdk_list_tvfragment, group, false)

            // uiConfig stays null when no preference-center JSON is available, and later styling
            // falls back to defaults.
            val parsedUiConfig = PreferenceCenterDataReader.getPreferenceCenterJson(this)?.let {
                ConsentUiParser(
                    22,
                    this
                ).parsePurposeListProperty(it)
            }
            val prefs: SharedPreferences =
                getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                    Context.MODE_PRIVATE
                )

            // Chooses the store holding vendor data: with new storage on and multi-profile enabled
            // in ".OT_CMP_DEFAULT_USER", a DualSharedPreferences for the active profile id (empty
            // string when unset) is used.
            var useMulti = false
            var sharedPreferences: SharedPreferences? = null
            var defaultPreferences: SharedPreferences? = null
            if (CmpConsentHelper.useNewStorage) {
                val cmpPreferences =
                    OTDefaultPreferences(
                        this,
                        ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                if (MultiProfileHelper.isMultiProfileEnabled(
                        false,
                        cmpPreferences.getPreferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val profileId = prefs.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                    OTLogger.log(
                        "OTCMP",
                        3,
                        "activeprofileId = $profileId"
                    )
                    sharedPreferences =
                        DualSharedPreferences(this, prefs, profileId)
                    useMulti = true
                }
            }


            // Without multi-profile from the first check, the same flag is checked in the store
            // picked by useNewStorage; with new storage on this is the same file name as the first
            // check.
            if (!useMulti) {
                val defaultPreferences1 = if (CmpConsentHelper.useNewStorage)
                    OTDefaultPreferences(
                        this,
                        ".OT_CMP_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )
                else
                    OTDefaultPreferences(
                        this,
                        "OTT_DEFAULT_USER",
                        Context.MODE_PRIVATE
                    )

                if (MultiProfileHelper.isMultiProfileEnabled(
                        false,
                        defaultPreferences1.getPreferences(),
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val profileId = prefs.getString(
                        "OT_ACTIVE_PROFILE_ID",
                        ""
                    )
                    defaultPreferences = DualSharedPreferences(this, prefs, profileId)
                    useMulti = true
                }
            }


            // Falls back to the plain default-user preferences when neither multi-profile branch
            // applied.
            val localPrefs: SharedPreferences = when {
                CmpConsentHelper.useNewStorage && useMulti -> sharedPreferences!!
                useMulti -> defaultPreferences!!
                else -> prefs
            }

            // A missing key yields "{}"; an unparseable string is logged and replaced with an
            // empty object.
            val vendorJsonString = localPrefs.getString(
                "OT_CMP_VENDOR_DATA",
                "{}"
            )
            val json: JSONObject = if (!vendorJsonString.isNullOrEmpty()) {
                try {
                    JSONObject(vendorJsonString)
                } catch (e: Exception) {
                    OTLogger.log(
                        "OTCMP",
                        6,
                        "Error parsing Vendor json"
                    )
                    JSONObject()
                }
            } else {
                JSONObject()
            }

            // Reads vendorListUIData.general.showFilterIcon. optBoolean returns false for a
            // missing key inside an existing general object, so the value is null only when
            // vendorListUIData or general is absent; for example
            // {"vendorListUIData":{"general":{}}} hides the icon.
            val vendorListUiData = json.optJSONObject("vendorListUIData")
            val enableFilter = vendorListUiData?.optJSONObject("general")
                ?.optBoolean("showFilterIcon")
            // Only an explicit false hides the filter icon. A missing flag keeps it shown.
            val visibility = if (enableFilter == false) View.GONE else View.VISIBLE
            // The decision is written into the parsed config and read back when sdkListFilter's
            // visibility is set below.
            parsedUiConfig?.filterIconProperty?.visibility = visibility
            uiConfig = parsedUiConfig

            sdkList = inflatedView.findViewById(R.id.tv_sdk_list)
            // The list's size does not change with adapter content, so the RecyclerView can skip
            // re-measuring itself on data changes.
            sdkList.setHasFixedSize(true)
            sdkList.layoutManager = LinearLayoutManager(activity)
            sdkMainLyt =  inflatedView.findViewById(R.id.tv_sdk_main_lyt)
            pcButtonLyt = inflatedView.findViewById(R.id.tv_btn_sdk_layout)
            sdkListBack = inflatedView.findViewById(R.id.ot_sdk_back)
            sdkListTitle = inflatedView.findViewById(R.id.tv_sdk_title)
            btnSdkListConfirm = inflatedView.findViewById(R.id.tv_btn_sdk_confirm)
            btnSdkListAccept = inflatedView.findViewById(R.id.tv_btn_sdk_accept)
            btnSdkListReject = inflatedView.findViewById(R.id.tv_btn_sdk_reject)
            sdkListFilter =  inflatedView.findViewById(R.id.ot_sdk_tv_filter)
            filterAlphabetAF = inflatedView.findViewById(R.id.ot_tv_alphabet_a_f_sdk)
            filterAlphabetGL = inflatedView.findViewById(R.id.ot_tv_alphabet_g_l_sdk)
            filterAlphabetMR = inflatedView.findViewById(R.id.ot_tv_alphabet_m_r_sdk)
            filterAlphabetSZ = inflatedView.findViewById(R.id.ot_tv_alphabet_s_z_sdk)
            buttonDivider =  inflatedView.findViewById(R.id.ot_sdk_button_div)
            btnClose = inflatedView.findViewById(R.id.ot_tv_sdk_close_button)
            sdkCloseIcon = inflatedView.findViewById(R.id.ot_tv_sdk_close)
            sdkCloseIconLabel = inflatedView.findViewById(R.id.ot_tv_close_icon_text)
            focusRedirectorViewForRVItems = inflatedView.findViewById(R.id.sdk_list_focus_redirector)
            rightFocusRedirectorViewForDetailsPage = inflatedView.findViewById(R.id.sdk_list_accessibility_focus_bridge_right)
            leftFocusRedirectorViewForDetailsPage = inflatedView.findViewById(R.id.sdk_list_accessibility_focus_bridge_left)
            filterFocusRedirectorView = inflatedView.findViewById(R.id.sdk_list_filter_accessibility_focus_bridge)

            setupListeners()

            // The header background comes from uiConfig, while button, label and icon colors come
            // from the companion pcProperty.
            val headerBgColor = uiConfig?.backgroundColor
            val pcCloseLabelTxtColor = pcProperty?.titleProperty?.textColor

            // Skipped entirely when pcProperty is null, leaving the buttons with their layout
            // styles.
            pcProperty?.let { pc ->
                val confirmProperty = pc.confirmMyChoiceProperty
                val bgColorHex = confirmProperty.backgroundColor
                val textColorHex = confirmProperty.getTextColor()
                ButtonUIHelper.applyButtonProperty(confirmProperty, btnSdkListConfirm)
                ButtonUIHelper.applyButtonProperty(pc.acceptAllButtonProperty, btnSdkListAccept)
                ButtonUIHelper.applyButtonProperty(pc.rejectAllButtonProperty, btnSdkListReject)
                val menuProperty = pc.menuProperty
                val hasMenuColors = pc.confirmMyChoiceProperty.highlightColor?.isNotEmpty() == true
                // Same highlight test as applyButtonColors: the highlight color switches every
                // filter button to the menu style; otherwise the confirm button's colors are
                // applied.
                if (hasMenuColors) {
                    ButtonUIHelper.applyMenuButtonStyle(false, filterAlphabetAF, false, pc.confirmMyChoiceProperty, menuProperty)
                    ButtonUIHelper.applyMenuButtonStyle(false, filterAlphabetGL, false, pc.confirmMyChoiceProperty, menuProperty)
                    ButtonUIHelper.applyMenuButtonStyle(false, filterAlphabetMR, false, pc.confirmMyChoiceProperty, menuProperty)
                    ButtonUIHelper.applyMenuButtonStyle(false, filterAlphabetSZ, false, pc.confirmMyChoiceProperty, menuProperty)
                    // The purpose icon starts selected only if selectedPurposes already holds
                    // entries at this point.
                    ButtonUIHelper.applyMenuButtonStyle(false, sdkListFilter, isAlphabetSelected(sdkListFilter), pc.confirmMyChoiceProperty, menuProperty)
                } else {
                    applyFilterColors(bgColorHex, textColorHex, filterAlphabetAF, pc)
                    applyFilterColors(bgColorHex, textColorHex, filterAlphabetGL, pc)
                    applyFilterColors(bgColorHex, textColorHex, filterAlphabetMR, pc)
                    applyFilterColors(bgColorHex, textColorHex, filterAlphabetSZ, pc)
                    applyFilterColors(bgColorHex, textColorHex, sdkListFilter, pc)
                }
                ButtonUIHelper.applyImageStyle(false, confirmProperty, sdkListBack, pcCloseLabelTxtColor)
                ButtonUIHelper.applyImageStyle(false, confirmProperty, sdkCloseIcon, pcCloseLabelTxtColor)
            }
            sdkListBack.contentDescription = pcProperty?.backButtonProperty?.getText()

            sdkMainLyt.setBackgroundColor(ColorParser.parseColor(Color.BLACK, headerBgColor))
            pcButtonLyt.setBackgroundColor(ColorParser.parseColor(Color.BLACK, headerBgColor))
            sdkList.setBackgroundColor(ColorParser.parseColor(Color.BLACK, pcProperty?.menuProperty?.backgroundColor))
            sdkListTitle.setTextColor(ColorParser.parseColor(Color.GRAY, pcCloseLabelTxtColor))
            buttonDivider.setBackgroundColor(ColorParser.parseColor(Color.GRAY, pcCloseLabelTxtColor))
            val closeButtonPropertyItem = pcProperty?.closeButtonProperty
            // The close icon is hidden when there is no close-button property, and its text label
            // always mirrors the icon's visibility.
            sdkCloseIcon.visibility = closeButtonPropertyItem?.let { it.closeIcon.visibility } ?: View.GONE
            sdkCloseIconLabel.visibility = sdkCloseIcon.visibility
            val sdkListIconAccessibilityLabel =
                closeButtonPropertyItem?.let { it.closeIcon.getText() }
            // The label text and spoken description are set only when the icon shows and has
            // non-empty text.
            if (sdkCloseIcon.visibility == View.VISIBLE && !sdkListIconAccessibilityLabel.isNullOrEmpty()) {

                sdkCloseIcon.contentDescription = sdkListIconAccessibilityLabel
                sdkCloseIconLabel.text = sdkListIconAccessibilityLabel
            }

            sdkCloseIconLabel.setTextColor(ColorParser.parseColor(Color.GRAY, pcCloseLabelTxtColor))
            val closeButtonText = closeButtonPropertyItem?.closeButton?.getText()

            // The text close button stays at its layout visibility unless text is configured; with
            // text, showAsLink chooses a link style over the regular button style.
            if (!CommonUtils.isNullOrEmpty(closeButtonText)) {
                btnClose.text = closeButtonText
                btnClose.visibility = View.VISIBLE

                if (closeButtonPropertyItem?.showAsLink == true)
                    ButtonUIHelper.applyLinkButtonStyle(
                        btnClose,
                        closeButtonPropertyItem.closeButton?.getTextColor(),
                        headerBgColor
                    )
                else closeButtonPropertyItem?.closeButton?.let { ButtonUIHelper.applyButtonProperty(it, btnClose) }
            }

            sdkListTitle.visibility = View.VISIBLE
            sdkListTitle.text = uiConfig?.title

            // Pointing up-focus at itself keeps D-pad up on the back button from leaving it.
            sdkListBack.nextFocusUpId = R.id.ot_sdk_back

            // The adapter exists only when both hostActivity and pcProperty are non-null, and it
            // holds the same selectedPurposes list object as this fragment.
            sdkListAdapter = hostActivity?.let { adapterActivity ->
                pcProperty?.let { pc ->
                    SdkListAdapter(
                        adapterActivity,
                        this@AlphabetFilterFragment,
                        selectedPurposes,
                        pc
                    )
                }
            }
            val activeSDKList = sdkListAdapter?.getFilteredSdkList()
            sdkList.adapter = sdkListAdapter

            // The icon hides only when the config exists and says GONE; a missing config leaves it
            // visible.
            if (uiConfig?.filterIconProperty?.let { View.GONE == it.visibility } == true) {
                sdkListFilter.visibility = View.GONE
            } else {
                sdkListFilter.visibility = View.VISIBLE
            }

            // With an empty initial list no detail is opened and, unlike the filter paths, no
            // placeholder row is added.
            if (!activeSDKList.isNullOrEmpty()) {
                activeSDKList.let {
                    showDetail(it[0])
                }
            }
            inflatedView
        } ?: inflater.inflate(R.layout.ot_sdk_list_tvfragment, group, false)
    }

    @RequiresApi(api = 21)
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val confirmProperty = pcProperty?.confirmMyChoiceProperty
        confirmProperty?.run {
            // Bottom buttons use the button focus style, filter buttons go through
            // applyFilterState, and the back and close icons through applyImageStyle with the
            // title text color.
            if (v.id == R.id.tv_btn_sdk_confirm) {
                ButtonUIHelper.applyButtonFocusStyle(hasFocus, btnSdkListConfirm, this)
            }
            if (v.id == R.id.tv_btn_sdk_reject) {
                ButtonUIHelper.applyButtonFocusStyle(hasFocus, btnSdkListReject, this)
            }
            if (v.id == R.id.tv_btn_sdk_accept) {
                ButtonUIHelper.applyButtonFocusStyle(hasFocus, btnSdkListAccept, this)
            }
            if (v.id == R.id.ot_tv_alphabet_a_f_sdk) {
                applyFilterState(hasFocus, filterAlphabetAF, this)
            }
            if (v.id == R.id.ot_tv_alphabet_g_l_sdk) {
                applyFilterState(hasFocus, filterAlphabetGL, this)
            }
            if (v.id == R.id.ot_tv_alphabet_m_r_sdk) {
                applyFilterState(hasFocus, filterAlphabetMR, this)
            }
            if (v.id == R.id.ot_tv_alphabet_s_z_sdk) {
                applyFilterState(hasFocus, filterAlphabetSZ, this)
            }
            if (v.id == R.id.ot_sdk_tv_filter) {
                applyFilterState(hasFocus, sdkListFilter, this)
            }
            if (v.id == R.id.ot_sdk_back) {
                ButtonUIHelper.applyImageStyle(hasFocus, confirmProperty, sdkListBack, pcProperty?.titleProperty?.textColor)
            }
            if (v.id == R.id.ot_tv_sdk_close) {
                ButtonUIHelper.applyImageStyle(hasFocus, confirmProperty, sdkCloseIcon, pcProperty?.titleProperty?.textColor)
            }
        }
        // The text close button uses the link focus style and returns early when showAsLink is
        // true; otherwise it gets the regular button focus style.
        if (v.id == R.id.ot_tv_sdk_close_button) {
            val closeButton = pcProperty?.closeButtonProperty?.closeButton
            if (pcProperty?.closeButtonProperty?.showAsLink == true) {
                closeButton?.let {
                    ButtonUIHelper.applyLinkButtonFocusStyle(
                        hasFocus,
                        btnClose,
                        it,
                        it.getTextColor(),
                        pcProperty?.backgroundColor
                    )
                }
                return
            }
            ButtonUIHelper.applyButtonFocusStyle(
                hasFocus,
                btnClose,
                closeButton
            )
        }
    }

    // ButtonUIHelper.getKeyAction maps key events to action codes (21: select, 24: move into the list)
    @RequiresApi(api = 21)
    override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Each id check below is independent, so one event can run more than one branch; for
        // example, action 24 on the confirm button skips its select branch and runs the shared
        // bottom-button branch.
        val action = ButtonUIHelper.getKeyAction(keyCode, keyEvent)
        if (view.id == R.id.ot_sdk_back) {
            // Selecting the back button saves SDK consents for the chosen purposes, or for the
            // default SDK filter when none are chosen, then dismisses.
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {

                // Example: with selectedPurposes empty, the list from getDefaultSdkFilter is
                // passed to updateSdkConsents instead.
                val selectedPurposesForPurpose = if (selectedPurposes.isNotEmpty()) {
                    selectedPurposes
                } else {
                    TvSdkDataManager.getInstance().getDefaultSdkFilter(hostActivity)
                }

                headlessSdk?.let {
                    SdkListConsentHelper(requireContext()).updateSdkConsents(
                        selectedPurposesForPurpose,
                        it
                    )
                }

                sdkListBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                dismiss()
            }
        }
        if (view.id == R.id.tv_btn_sdk_confirm) {
            // Confirm saves SDK consents the same way as back, then reports the confirm action;
            // the event is not consumed, so onKey still returns false.
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {

                val selectedPurposesForPurpose = if (selectedPurposes.isNotEmpty()) {
                    selectedPurposes
                } else {
                    TvSdkDataManager.getInstance().getDefaultSdkFilter(hostActivity)
                }

                headlessSdk?.let {
                    SdkListConsentHelper(requireContext()).updateSdkConsents(
                        selectedPurposesForPurpose,
                        it
                    )
                }

                handleButtonAction(
                    43,
                    "SDKList - Confirm"
                )
            }
        }

        // Action 24 on any bottom button is consumed: it returns focus to the detail pane if focus
        // was last forwarded there, otherwise refreshes the list.
        if (view.id == R.id.tv_btn_sdk_accept || view.id == R.id.tv_btn_sdk_reject || view.id == R.id.tv_btn_sdk_confirm) {
            if (action == 24) {
                if (focusOnDetail) {
                    sdkDetailFragment?.restoreLastFocus()
                } else {
                    sdkListAdapter?.notifyDataSetChanged()
                }
                return true
            }
        }

        if (view.id == R.id.tv_btn_sdk_accept) {
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                handleButtonAction(
                    41,
                    "SDKList - Allow All"
                )
            }
        }
        if (view.id == R.id.tv_btn_sdk_reject) {
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                handleButtonAction(
                    42,
                    "SDKList - Reject All"
                )
            }
        }
        // Selecting the filter icon opens the purpose filter dialog.
        if (view.id == R.id.ot_sdk_tv_filter) {
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                showVendorFilter()
            }
        }
        // Each alphabet button toggles its own range key on select.
        if (view.id == R.id.ot_tv_alphabet_a_f_sdk) {
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                toggleAlphabetFilter(filterAlphabetAF, "A_F")
            }
        }
        if (view.id == R.id.ot_tv_alphabet_g_l_sdk) {
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                toggleAlphabetFilter(filterAlphabetGL, "G_L")
            }
        }
        if (view.id == R.id.ot_tv_alphabet_m_r_sdk) {
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                toggleAlphabetFilter(filterAlphabetMR, "M_R")
            }
        }
        if (view.id == R.id.ot_tv_alphabet_s_z_sdk) {
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                toggleAlphabetFilter(filterAlphabetSZ, "S_Z")
            }
        }
        // Both close controls consume the select action after firing their SDK event; every
        // unhandled case returns false.
        if (view.id == R.id.ot_tv_sdk_close_button) { //btnClose
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                ButtonUIHelper.handleButtonEvent(
                    activity, headlessSdk, eventListener,
                    "SDK_LIST_CONTINUE_WITHOUT_ACCEPTING", TvDataUtils.getInstance()
                )
                return true
            }
        }
        if (view.id == R.id.ot_tv_sdk_close) { //sdkCloseIcon
            if (ButtonUIHelper.getKeyAction(keyCode, keyEvent) == 21) {
                ButtonUIHelper.handleButtonEvent(
                    activity, headlessSdk, eventListener,
                    "SDK_LIST_CLOSE", TvDataUtils.getInstance()
                )
                return true
            }
        }
        return false
    }

    override fun onStart() {
        // Stretches the dialog window to full width and height anchored to the end edge, applies
        // the slide animation, and colors the decor view from pcProperty's normalized background
        // color.
        super.onStart()
        dialog?.window?.apply {
            val windowLayoutParams = attributes
            windowLayoutParams.gravity = Gravity.END
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = windowLayoutParams
            setWindowAnimations(R.style.OTSdkListTvAnimation)
            pcProperty?.let {
                it.backgroundColor?.let { pcPropertyBgColorHex ->
                    decorView.setBackgroundColor(
                        ColorParser.parseColor(Color.BLACK
                        , ButtonUIHelper.normalizeColor(pcPropertyBgColorHex)))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The return inside let is a non-local return from onViewCreated: when no accessibility
        // manager is available, every step below, including the delegates, is skipped.
        val isTalkBackEnabled = hostActivity?.let {
            if (AccessibilityHelper.getAccessibilityManager(it) == null) return
            AccessibilityHelper.isScreenReaderEnabled(it)
        } ?: false
        // Marks the title as a heading so screen readers can navigate to it.
        ViewCompat.setAccessibilityHeading(sdkListTitle, true)
        val buttonContentDescription = pcProperty?.alphabetFilterAriaLabel.orEmpty()
        val selectedContentDescription =  pcProperty?.selectedAriaLabel ?: "Selected"
        // Initial descriptions use the range key rather than the button text, unlike the refreshes
        // in applyFilterState.
        filterAlphabetAF.contentDescription = AccessibilityHelper.getAlphabetFilterDescription(
            buttonContentDescription,
            "A_F",
            isTalkBackEnabled,
            filterAlphabetAF.isFocused, isAlphabetSelected(filterAlphabetAF),
            selectedContentDescription
        )
        filterAlphabetGL.contentDescription = AccessibilityHelper.getAlphabetFilterDescription(
            buttonContentDescription,
            "G_L",
            isTalkBackEnabled,
            filterAlphabetGL.isFocused, isAlphabetSelected(filterAlphabetGL),
            selectedContentDescription
        )
        filterAlphabetMR.contentDescription = AccessibilityHelper.getAlphabetFilterDescription(
            buttonContentDescription,
            "M_R",
            isTalkBackEnabled,
            filterAlphabetMR.isFocused, isAlphabetSelected(filterAlphabetMR),
            selectedContentDescription
        )
        filterAlphabetSZ.contentDescription = AccessibilityHelper.getAlphabetFilterDescription(
            buttonContentDescription,
            "S_Z",
            isTalkBackEnabled,
            filterAlphabetSZ.isFocused, isAlphabetSelected(filterAlphabetSZ),
            selectedContentDescription
        )
        setupAccessibility()

        // Syncs the icon's selected state with whether any purposes are chosen.
        sdkListFilter.isSelected = isAlphabetSelected(sdkListFilter)

        val filterContentDescription = pcProperty?.filterLabel.orEmpty()
        sdkListFilter.contentDescription = AccessibilityHelper.getFilterDescription(
            filterContentDescription,
            isTalkBackEnabled,
            sdkListFilter.isFocused,
            isAlphabetSelected(sdkListFilter),
            selectedContentDescription
        )
        // Each button gets its own delegate instance built with this fragment.
        btnSdkListAccept.accessibilityDelegate = AllowAllAccessibilityDelegate(this)
        btnSdkListReject.accessibilityDelegate = RejectAllAccessibilityDelegate(this)
        btnSdkListConfirm.accessibilityDelegate = ConfirmAccessibilityDelegate(this)
        btnClose.accessibilityDelegate = ContinueWithoutAcceptingAccessibilityDelegate(this)
        sdkCloseIcon.accessibilityDelegate = CloseAccessibilityDelegate(this)
        filterAlphabetAF.accessibilityDelegate = FilterAlphabetAfDelegate(this)
        filterAlphabetGL.accessibilityDelegate = FilterAlphabetGlDelegate(this)
        filterAlphabetMR.accessibilityDelegate = FilterAlphabetMrDelegate(this)
        filterAlphabetSZ.accessibilityDelegate = FilterAlphabetSzDelegate(this)
        sdkListFilter.accessibilityDelegate = SdkPurposeFilterAccessibilityDelegate(this)
        // The announcement runs only in TV UI mode on the manufacturer named in the check, and
        // only when the accessibility manager is enabled.
        hostActivity?.let { context ->
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            val isFireTV = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
            if (isFireTV) {
                (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
                    .takeIf { manager -> manager.isEnabled }
                    ?.let { am ->
                        val event = AccessibilityEvent.obtain()
                        event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                        // The spoken text is the title, a separator, then pcProperty's
                        // description, sent as one announcement event.
                        val builder = StringBuilder()
                        ViewCompat.setAccessibilityHeading(sdkListTitle, true)
                        builder.append(sdkListTitle.text)
                        builder.append(". ")
                        builder.append(pcProperty?.description)
                        event.contentDescription = builder
                        event.text.add(builder)
                        am.sendAccessibilityEvent(event)
                    }
            }
        }
    }

    fun handleButtonAction(action: Int, event: String) {
        // When tvConsentFragment is null, the SDK event name is passed to ButtonUIHelper instead
        // of the numeric action.
        tvConsentFragment?.handleButtonClick(action) ?: ButtonUIHelper.handleButtonEvent(
            activity, headlessSdk, eventListener,
            event, TvDataUtils.getInstance()
        )
    }

    /**
     * Flips the button's selected state and updates selectedAlphabets and currentAlphabetKey to
     * match, restyles the button, then re-filters the adapter.
     */
    fun toggleAlphabetFilter(button: Button, alphabetKey: String) {
        button.isSelected = !button.isSelected

        if (!button.isSelected) {
            selectedAlphabets?.remove(alphabetKey)
            val bgColor = pcProperty?.confirmMyChoiceProperty?.backgroundColor
            val textColor = pcProperty?.confirmMyChoiceProperty?.resolvedTextColor()
            applyButtonColors(button, false, bgColor, textColor)
            // When the last range is cleared, focus returns to "A_F"; if the current key was
            // removed, the most recently added remaining key takes over. Example: ["A_F","M_R"]
            // with current "M_R", deselecting M_R leaves ["A_F"] and current "A_F".
            if (selectedAlphabets!!.isEmpty())
                currentAlphabetKey = "A_F"
            else {
                if (selectedAlphabets!!.contains(currentAlphabetKey).not())
                    currentAlphabetKey = selectedAlphabets!![selectedAlphabets!!.size - 1]
            }
        } else {
            // Selecting makes this range the focus target and colors it with the menu's selected
            // colors.
            currentAlphabetKey = alphabetKey
            selectedAlphabets?.add(alphabetKey)
            val bgColor = pcProperty?.menuProperty?.selectedBackgroundColor
            val textColor = pcProperty?.menuProperty?.selectedTextColor
            applyButtonColors(button, true, bgColor, textColor)
        }
        // The adapter receives the same list object, so later changes to selectedAlphabets are
        // visible to it.
        selectedAlphabets?.let { sdkListAdapter?.alphabetBracket = it }

        val filteredList = sdkListAdapter?.getFilteredSdkList()
        // An empty result gets the placeholder and returns early, leaving the previous detail pane
        // in place.
        if (filteredList != null && filteredList.isEmpty()) {
            addEmptyFilterOption(filteredList)
            return
        }
        sdkListAdapter?.selectedPosition = 0
        sdkListAdapter?.notifyDataSetChanged()
        if (!filteredList.isNullOrEmpty()) {
            showDetail(filteredList[0])
        }
    }

    companion object {
        /**
         * Shared by every instance and by the adapter setup; it must be assigned before the
         * fragment builds its view, or styling and the adapter are skipped.
         */
        @JvmField
        var pcProperty: PcProperty? = null
    }
}
