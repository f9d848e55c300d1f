/*
 * Lists purpose objects as checkboxes for the TV vendor filter dialog. The adapter keeps its own
 * checked state by group id, seeded from the keys of selections, and after every switch rebuilds
 * the dialog's purposeSelections from the purposes that are checked.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.VendorListFilterDialog
import org.json.JSONObject

/**
 * The purposes of the TV vendor filter, checked as in selections (group id to IAB purpose id). A
 * switch gives the dialog a new selection map; the map the dialog was given stays as it was.
 */
class VendorFilterAdapter(
    private val purposes: List<JSONObject>,
    private val textColor: String,
    selections: HashMap<String, String>,
    private val dialog: VendorListFilterDialog,
    private val pcProperty: PcProperty?,
) : RecyclerView.Adapter<VendorFilterAdapter.ViewHolder>() {
    /** Checked state by group id. */
    var selectedCategories: HashMap<String, Boolean> = HashMap(selections.keys.associateWith { true })

    /**
     * The row layout's root must be a CheckBox, since onCreateViewHolder casts it.
     */
    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_tv_filter_item, parent, false) as CheckBox)

    override fun getItemCount(): Int = purposes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val purpose = purposes[position]
        val groupId = purpose.optString("groupId")
        // Clearing the listener first keeps binding from counting as a switch.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = purpose.optString("groupName")
        holder.checkBox.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, textColor))
        holder.checkBox.isChecked = selectedCategories[groupId] == true
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            selectedCategories[groupId] = checked
            // The map follows the list's order and takes each purpose id from its object, so a
            // selected group missing from purposes drops out. Example: A→"1", B→"2"; check A and
            // B, uncheck B, and the dialog gets {A="1"}.
            dialog.purposeSelections = HashMap(purposes.filter { selectedCategories[it.optString("groupId")] == true }
                .associate { it.optString("groupId") to it.optString("purposeId") })
        }
    }
}
