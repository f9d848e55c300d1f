/*
 * Shows a side-panel dialog on TV that lets the user pick purposes and then narrows a vendor list
 * to them. onCreateView inflates and styles the layout from the shared companion properties. It
 * then reads the stored purpose groups from the profile-aware SharedPreferences and hands them to
 * a VendorFilterAdapter together with the purposeSelections map. Key and focus events from the
 * Apply, Clear and Back controls all come back to onKey and onFocusChange, which tell the controls
 * apart by view id. Apply copies the selections into purposesFragment and its vendor adapter,
 * reloads the first vendor, then dismisses.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.PolicyUtils
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.Helper.UIUtils
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcUiProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.CmpConsentHelper
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.adapters.VendorFilterAdapter

import androidx.appcompat.view.ContextThemeWrapper as ThemedContextWrapper

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Being its own OnKeyListener and OnFocusChangeListener lets the three controls share one handler
 * each, with the branch chosen by view id.
 */
class VendorListFilterDialog : BottomSheetDialogFragment(), View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * These lateinit views are assigned only on the onCreateView path where activity is non-null,
     * and onViewCreated and both listeners read them, so they depend on that path having run.
     */
    lateinit var filterTitle: TextView
    lateinit var filterList: RecyclerView
    lateinit var btnApply: Button
    lateinit var btnClear: Button
    lateinit var backIcon: ImageButton
    /**
     * Created inside the try block of onCreateView, so it stays null when populating fails; onKey
     * therefore reaches it only through ?.
     */
    @JvmField
    var filterAdapter: VendorFilterAdapter? = null
    /**
     * Given to the adapter at creation, replaced with a new empty map by Clear and by
     * setPurposeSelections, and read by Apply as the final set of selections.
     */
    @JvmField
    var purposeSelections: HashMap<String, String>? = HashMap()
    /**
     * Apply pushes the result into this fragment; when it is null, Apply only dismisses the
     * dialog.
     */
    @JvmField
    var purposesFragment: VendorListTvFragment? = null
    /**
     * Captured once in onCreate; when it is null, onCreateView returns the bare layout without
     * wiring any views.
     */
    @JvmField
    var activity: FragmentActivity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity()
        // setStyle has to run before onCreateDialog builds the dialog, which is why it is called
        // here.
        setStyle(STYLE_NORMAL, R.style.OTFilterDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialogInterface -> setupDialog(dialogInterface) }
        // Dismisses only on the ACTION_UP of BACK, so one press closes once; the DOWN event
        // returns false and passes through.
        dialog.setOnKeyListener({ _, keyCode, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                true
            } else false
        })
        return dialog
    }

    /**
     * The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog; this runs from
     * the show listener, after the dialog exists.
     */
    private fun setupDialog(dialogInterface: DialogInterface) {
        val bottomSheetDialog =
            dialogInterface as BottomSheetDialog
        // The dialog layout is adjusted only when MobileDataUtils allows it for this tag.
        if (MobileDataUtils.isDialogCreationAllowed(getActivity(), "OT_PConCreateDialog")) {
            FontUtils.setDialogLayout(requireActivity(), bottomSheetDialog)
        }
        // With cancel and outside-touch both off, the dialog closes only through the back-key
        // listener or the Apply and Back controls.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        val filterHeaderDescription = filterUiProperty?.titleText
        bottomSheetDialog.setTitle(filterHeaderDescription)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning here leaves every lateinit view unassigned and skips all styling and data
        // loading.
        if (activity == null) {
            return inflater.inflate(
                R.layout.ot_tv_purpose_filter, container, false
            )
        }

        val layoutId = R.layout.ot_tv_purpose_filter
        val isInGuidedAction = CommonUtils.shouldUseOTTheme(
            activity!!
        )

        // When shouldUseOTTheme returns true, the layout is inflated through a clone of the
        // inflater whose context applies OTThemeOverride, so its attributes resolve from that
        // theme.
        val rootView = if (isInGuidedAction) {
            val styledContext: Context = ThemedContextWrapper(
                activity!!, R.style.OTThemeOverride
            )
            inflater.cloneInContext(styledContext).inflate(layoutId, container, false)
        } else {
            inflater.inflate(layoutId, container, false)
        }

        // initialize ui references
        filterTitle = rootView.findViewById(R.id.ot_tv_filter_title)
        filterList = rootView.findViewById(R.id.ot_tv_filter_list)
        btnClear = rootView.findViewById(R.id.ot_tv_filter_clear)
        btnApply = rootView.findViewById(R.id.ot_tv_filter_apply)
        val parentLayout: LinearLayout = rootView.findViewById(R.id.ot_tv_filter_layout)

        // pcProperty lives in the companion object, so it must be set before the dialog is shown;
        // any null along these chains falls back to the defaults below.
        val dialogBg = pcProperty?.backgroundColor
        val closeButtonBackground = pcProperty?.summaryTitleProperty?.textColor
        val buttonStyle = pcProperty?.buttonProperty

        // apply colors from ui properties
        parentLayout.setBackgroundColor(
            ColorParser.parseColorOrDefault(
                Color.BLACK, dialogBg
            )
        )
        // This first focus is temporary; the layout listener in onViewCreated moves focus to the
        // first list row once rows exist.
        filterTitle.requestFocus()

        backIcon = rootView.findViewById(R.id.tv_vl_filter_back)

        // All three controls send their key and focus events to this dialog's onKey and
        // onFocusChange.
        btnApply.setOnKeyListener(this)
        btnClear.setOnKeyListener(this)
        btnApply.onFocusChangeListener = this
        btnClear.onFocusChangeListener = this
        backIcon.setOnKeyListener(this)
        backIcon.onFocusChangeListener = this

        // style ui elements
        buttonStyle?.let {
            // Both buttons start in their unfocused style; the whole block is skipped when
            // buttonStyle is null, leaving the layout's own look.
            ButtonUIHelper.setButtonFocusStyle(
                false, btnApply, buttonStyle
            )
            ButtonUIHelper.setButtonFocusStyle(
                false, btnClear, buttonStyle
            )
        }

        // If the colour cannot be parsed, the title is fully transparent.
        filterTitle.setTextColor(ColorParser.parseColorOrDefault(Color.TRANSPARENT, closeButtonBackground))

        buttonStyle?.let {
            // The back icon uses the same summary-title colour as the title text, in its unfocused
            // state.
            ButtonUIHelper.applyImageStyle(
                false, buttonStyle, backIcon, closeButtonBackground
            )
        }

        // Any exception below is logged, including a JSONException thrown by malformed stored
        // JSON, and the view is still returned, possibly with no adapter attached.
        return try {
            // set strings
            btnClear.text = pcProperty?.clearFilterText
            btnApply.text = filterUiProperty?.applyButtonProperty?.getButtonText()
            filterTitle.text = filterUiProperty?.titleText

            // Guarantees a non-null map before it is passed to the adapter.
            if (purposeSelections == null) {
                purposeSelections = HashMap()
            }

            // prepare purpose data
            val context = activity ?: return rootView
            var consentStatusBody = JSONObject()
            var liStatusBody = JSONObject()
            var pc_data_array = JSONArray()

            // This base file is always where the active profile id is read, whichever store is
            // chosen next.
            val otSharedPreferences: SharedPreferences = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
            )
            var pref: SharedPreferences = otSharedPreferences

            // Store selection works like this. With CMP enabled and the multi-profile flag "true"
            // in ".OT_CMP_DEFAULT_USER", the profile-bound DualSharedPreferences is used.
            // Otherwise the flag is read from the CMP or the OTT default file. For example,
            // cmpEnabled false with "true" in OTT_DEFAULT_USER also yields DualSharedPreferences,
            // while a missing flag defaults to "false" and keeps the base file.
            if (CmpConsentHelper.cmpEnabled && PolicyUtils.parseBoolean(
                    OTDefaultPreferences(
                        context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
                    ).getPreferences().getString(
                        "OT_ENABLE_MULTI_PROFILE", false.toString()
                    )
                )
            ) {
                val activeProfileId = otSharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeProfileId")
                pref = DualSharedPreferences(
                    context, otSharedPreferences, activeProfileId
                )
            } else {
                val defaultPreferences = if (CmpConsentHelper.cmpEnabled) {
                    OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                } else {
                    OTDefaultPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                }
                val isProfileEnabled = PolicyUtils.parseBoolean(
                    defaultPreferences.getPreferences().getString(
                        "OT_ENABLE_MULTI_PROFILE", false.toString()
                    )
                )
                if (isProfileEnabled) {
                    val activeProfileId = otSharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    pref = DualSharedPreferences(
                        context, otSharedPreferences, activeProfileId
                    )
                }
            }

            // A null or empty stored map leaves the empty JSONObject created above in place.
            val consentStatusMap =
                pref.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val liStatusMap = pref.getString("OT_CMP_LI_STATUS_MAP", null)

            if (!consentStatusMap.isNullOrEmpty()) {
                consentStatusBody = JSONObject(consentStatusMap)
            }
            if (!liStatusMap.isNullOrEmpty()) {
                liStatusBody = JSONObject(liStatusMap)
            }

            // Missing groups default to an empty string, leaving an empty JSONArray, so the
            // adapter receives an empty purpose list rather than failing.
            val pcGroups = pref.getString("OT_CMP_PC_GROUPS", "")
            if (!pcGroups.isNullOrEmpty()) {
                pc_data_array = JSONArray(pcGroups)
            }

            // UIUtils.getPurposeList turns the stored group array into the list of rows the
            // adapter shows.
            val pc_data_task_list = UIUtils.getPurposeList(pc_data_array)

            // set up filter adapter
            val filterCategoryBackground = pcProperty?.summaryTitleProperty?.textColor ?: "#000000"
            // The adapter receives this dialog, which exposes setPurposeSelections, along with the
            // current selection map and the shared pcProperty.
            filterAdapter = VendorFilterAdapter(
                pc_data_task_list,
                filterCategoryBackground,
                purposeSelections ?: HashMap(),
                this,
                pcProperty
            )
            // Without a layout manager the RecyclerView lays out no rows, and the focus listener
            // in onViewCreated would find no child.
            filterList.layoutManager = LinearLayoutManager(context)
            filterList.setAdapter(filterAdapter)

            rootView
        } catch (ex: Exception) {
            ErrorLogHelper.log(
                ex,
                StringBuilder("error while populating VL fields"),
                Log.ERROR,
                "TVVendorListFilter"
            )
            rootView
        }
    }

    /**
     * Window attributes can be changed only once the dialog's window exists, hence onStart. END
     * gravity with a fixed width and full height docks the dialog as a full-height panel on the
     * end edge.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                val params = window.attributes
                params.gravity = Gravity.END
                params.width = resources.getDimensionPixelSize(R.dimen.ot_tv_filter_dialog_width)
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                window.attributes = params
                window.setWindowAnimations(R.style.OTFilterWindowAnimation)

                // Apply background color to the dialog window
                val backgroundColor = filterUiProperty?.backgroundColor
                // The background is applied only for a non-empty colour, and it is normalised by
                // ButtonUIHelper before Color.parseColor reads it.
                if (!backgroundColor.isNullOrEmpty()) {
                    window.decorView.setBackgroundColor(Color.parseColor(ButtonUIHelper.normalizeColor(backgroundColor)))
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Accessibility headings, delegates and the back icon's description are set only when an
        // accessibility manager is returned for the activity.
        activity?.let { currentActivity ->
            if (AccessibilityHelper.getAccessibilityManager(currentActivity) != null) {
                ViewCompat.setAccessibilityHeading(filterTitle, true)
                btnApply.accessibilityDelegate =
                    VendorFilterApplyAccessibilityDelegate(this)
                btnClear.accessibilityDelegate =
                    VendorFilterClearAccessibilityDelegate(this)
                backIcon.contentDescription = pcProperty?.backButtonProperty?.getDescription()
                backIcon.accessibilityDelegate =
                    BackIconAccessibilityDelegate(this)

                // When isFireTv reports true, the title and filterDescription are announced
                // together as one delayed message, joined by ". ".
                if (AccessibilityHelper.isFireTv(currentActivity)) {
                    AccessibilityHelper.announceDelayed(
                        currentActivity,
                        "${filterTitle.text}. ${pcProperty?.filterDescription}"
                    )
                }
            }
        }

        // The listener removes itself on its first call, so only the first layout pass moves focus
        // to the first row; later relayouts leave focus alone.
        filterList.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                filterList.removeOnLayoutChangeListener(this)
                if (filterList.childCount > 0) {
                    filterList.getChildAt(0).requestFocus()
                }
            }
        })
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val buttonStyle = pcProperty?.buttonProperty
        // Apply and Clear are restyled even when buttonStyle is null, passing it through, while
        // the back icon is restyled only when a style exists.
        if (view.id == R.id.ot_tv_filter_clear) {
            ButtonUIHelper.setButtonFocusStyle(hasFocus, btnClear, buttonStyle)
        }
        if (view.id == R.id.ot_tv_filter_apply) {
            ButtonUIHelper.setButtonFocusStyle(hasFocus, btnApply, buttonStyle)
        }
        if (view.id == R.id.tv_vl_filter_back && buttonStyle != null) {
            ButtonUIHelper.applyImageStyle(
                hasFocus, buttonStyle, backIcon,
                pcProperty?.summaryTitleProperty?.textColor
            )
        }
    }

    /**
     * Each branch acts only when ButtonUIHelper.resolveKeyAction returns 21 for the event; every
     * other key returns false so default navigation still works.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // clear filter button
        if (view.id == R.id.ot_tv_filter_clear &&
            ButtonUIHelper.resolveKeyAction(
                keyCode,
                event
            ) == 21
        ) {
            // Clear resets the adapter's selection and purposeSelections to fresh empty maps and
            // redraws the rows, but keeps the dialog open so the user can choose again.
            filterAdapter?.selectedCategories = HashMap(HashMap())
            filterAdapter?.notifyDataSetChanged()
            purposeSelections = HashMap()
            // The clear announcement needs both an activity and a configured text; if either is
            // missing it is skipped silently.
            activity?.let { act ->
                pcProperty?.clearFilterAnnouncement?.let { text ->
                    AccessibilityHelper.announceDelayedFromFragment(act, text)
                }
            }
            return true
        }

        // apply filter button
        if (view.id == R.id.ot_tv_filter_apply &&
            ButtonUIHelper.resolveKeyAction(keyCode, event) == 21
        ) {
            // With two selected entries, filterByPurpose and isFilterApplied both become true;
            // with an empty map both become false and the full list returns. A null map or
            // fragment skips everything but the dismiss.
            purposeSelections?.let { selections ->
                purposesFragment?.let { fragment ->
                    fragment.filterByPurpose = !selections.isEmpty()
                    fragment.vendorPurposeMap = selections
                    // The fragment's filter button is given its unfocused style, since focus
                    // returns to the list after the dialog closes.
                    fragment.pcUiProperty?.buttonProperty?.let { style ->
                        fragment.applyFilterFocusStyle(false, fragment.filterButton, style)
                    }
                    fragment.iabVendorAdapter?.apply {
                        isFilterApplied = !selections.isEmpty()
                        selectedMap = selections
                        // Order matters here: the adapter must hold the new flag and map before
                        // filterItems runs. The position is reset to 0 after filtering so it
                        // points into the filtered list.
                        filterItems()
                        selectedPosition = 0
                        notifyDataSetChanged()
                    }
                    // The button's selected state comes from the fragment's own isFilterActive
                    // check, not from the map passed in here.
                    fragment.filterButton.isSelected = fragment.isFilterActive(fragment.filterButton)
                    // A JSONException while loading the first vendor is only logged, so the filter
                    // state set above stays in place and the dialog still closes.
                    try {
                        fragment.loadFirstVendor()
                    } catch (ex: JSONException) {
                        ErrorLogHelper.log(
                            "error while setting first vendor detail,err ",
                            ex, Log.ERROR,
                            "TVVendorList"
                        )
                    }
                }
            }
            // Apply always dismisses, whether or not a fragment received the selections.
            dismiss()
            return true
        }

        // back icon
        if (view.id == R.id.tv_vl_filter_back &&
            ButtonUIHelper.resolveKeyAction(keyCode, event) == 21
        ) {
            dismiss()
            return true
        }

        return false
    }

    /**
     * Replaces the reference rather than copying it; the map the adapter holds is unaffected, and
     * Apply uses whatever map this holds at that moment.
     */
    fun setPurposeSelections(updatedPurposes: HashMap<String, String>) {
        this.purposeSelections = updatedPurposes
    }

    /**
     * Static state shared by every instance of this dialog, read in setupDialog, onCreateView,
     * onStart and the listeners, so both should be assigned before the dialog is shown.
     */
    companion object {
        @JvmField
        var filterUiProperty: PcUiProperty? = null
        @JvmField
        var pcProperty: PcProperty? = null
    }
}
