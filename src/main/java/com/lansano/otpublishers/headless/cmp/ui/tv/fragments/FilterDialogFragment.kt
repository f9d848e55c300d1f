/*
 * Lets the user choose which SDK groups filter the TV SDK list, in a panel docked at the screen's
 * end. onCreateView copies selectedPurposes twice: once into selectedFilters and once into the
 * adapter's own list. Checking boxes therefore leaves selectedPurposes untouched, and each box
 * change rewrites selectedFilters from the adapter's list. Apply, Clear and back act through their
 * accessibility delegates, which the key listener also calls. The companion's uiConfig and
 * pcProperty are read only while the view is made, so they must be set before then for the
 * configured text and colours to apply.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvSdkDataManager
import com.lansano.otpublishers.headless.UI.UIProperty.CmpUiConfig
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import org.json.JSONObject

/**
 * The TV SDK list's purpose filter: the groups that have SDKs, checked as in selectedPurposes.
 * Apply hands the checked ones to the SDK list (AlphabetFilterFragment.updateSelectedPurposes),
 * Clear unchecks all, back closes without a change.
 */
class FilterDialogFragment : BottomSheetDialogFragment(), View.OnKeyListener {
    /**
     * The groups checked when the dialog opens. It is read only in onCreateView, so changing it
     * while the dialog is shown has no effect.
     */
    var selectedPurposes: ArrayList<String> = ArrayList()
    var actionListener: AlphabetFilterFragment? = null

    /** The purposes checked so far. */
    var selectedFilters: ArrayList<String>? = null
    /**
     * Replaced on each onCreateView, together with its own copy of the selection.
     */
    var categoryAdapter: CategoryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ot_tv_purpose_filter, container, false)
        // Black is the fallback background here, and gray is the fallback title colour.
        view.setBackgroundColor(ColorParser.parseColorOrDefault(Color.BLACK, uiConfig?.backgroundColor))
        view.findViewById<TextView>(R.id.ot_tv_filter_title).apply {
            text = uiConfig?.filterSdkListTitle
            setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, uiConfig?.itemTitleTextColor))
        }
        selectedFilters = ArrayList(selectedPurposes)
        // The adapter gets a separate copy, so its edits never reach selectedPurposes. The groups
        // are loaded again each time the view is made.
        categoryAdapter = CategoryAdapter(TvSdkDataManager.getInstance().getSdkGroups(requireContext()), ArrayList(selectedPurposes))
        view.findViewById<RecyclerView>(R.id.ot_tv_filter_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }
        val apply = view.findViewById<Button>(R.id.ot_tv_filter_apply)
        val clear = view.findViewById<Button>(R.id.ot_tv_filter_clear)
        val back = view.findViewById<ImageButton>(R.id.tv_vl_filter_back)
        // A configured label replaces the layout's text only when it is non-empty; a null or empty
        // one keeps the layout's text.
        uiConfig?.filterApplyButton?.text?.takeIf { it.isNotEmpty() }?.let { apply.text = it }
        pcProperty?.clearFilterText?.takeIf { it.isNotEmpty() }?.let { clear.text = it }
        apply.accessibilityDelegate = SaveFilterAccessibilityDelegate(this)
        clear.accessibilityDelegate = ClearFilterAccessibilityDelegate(this)
        back.accessibilityDelegate = DismissAccessibilityDelegate(this)
        // Key presses on all three buttons go through onKey, which sends the select key into the
        // same delegates that accessibility clicks use.
        listOf(apply, clear, back).forEach { it.setOnKeyListener(this) }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window is set up here rather than in onCreateView: docked at the end, with
        // a fixed width from resources and the full screen height.
        dialog?.window?.let { window ->
            window.attributes = window.attributes.apply {
                gravity = Gravity.END
                width = resources.getDimensionPixelSize(R.dimen.ot_tv_filter_dialog_width)
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            window.setWindowAnimations(R.style.OTFilterWindowAnimation)
        }
    }

    /** The select key on Apply, Clear and back does what an accessibility click does. */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // For any other key this returns false, which leaves the event to default handling such as
        // moving focus.
        if (ButtonUIHelper.getKeyAction(keyCode, event) != 21) return false
        // Each button's own delegate decides what the click does, so each button has one handler
        // for both the remote and accessibility input.
        return view.accessibilityDelegate.performAccessibilityAction(view, android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK, null)
    }

    /** The groups to filter by, checked while in userSelectedCategories. */
    inner class CategoryAdapter(private val groups: List<JSONObject>, var userSelectedCategories: ArrayList<String>) :
        RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
        inner class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

        /**
         * The item layout's root must be a CheckBox, or this cast throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_tv_filter_item, parent, false) as CheckBox)

        override fun getItemCount(): Int = groups.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val groupId = groups[position].optString("groupId")
            // The old listener is removed first. Otherwise setting isChecked on a recycled box
            // would edit the selection of the group that box showed before.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.text = groups[position].optString("groupName")
            holder.checkBox.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, uiConfig?.filterItemTextColor))
            holder.checkBox.isChecked = groupId in userSelectedCategories
            holder.checkBox.setOnCheckedChangeListener { _, checked ->
                userSelectedCategories.remove(groupId)
                if (checked) userSelectedCategories.add(groupId)
                // selectedFilters gets a fresh copy after each change, so it never shares a list
                // with the adapter.
                selectedFilters = ArrayList(userSelectedCategories)
            }
        }
    }

    companion object {
        @JvmField
        var pcProperty: PcProperty? = null

        @JvmField
        var uiConfig: CmpUiConfig? = null
    }
}
