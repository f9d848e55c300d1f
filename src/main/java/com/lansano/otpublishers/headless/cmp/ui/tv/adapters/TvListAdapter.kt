package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.UI.UIProperty.PcProperty
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.VendorListTvFragment
import org.json.JSONObject

/**
 * A TV list of named items (vendors, SDKs) that the letter filters narrow: a range such as "A_F"
 * keeps the items whose name starts with a letter from A to F. The row whose details show is the
 * selected one; a placeholder item ({"name", "IS_EMPTY_OBJECT": true}) is shown but not chosen.
 */
abstract class TvListAdapter : RecyclerView.Adapter<TvListAdapter.ViewHolder>() {
    /** The items shown, kept as one list that the screens may add a placeholder to. */
    val items = ArrayList<JSONObject>()
    var alphabetBracket: ArrayList<String> = ArrayList()
    var selectedPosition = 0
    var textColor: String? = null

    /** The items before the letter filters. */
    protected abstract fun allItems(): List<JSONObject>

    protected abstract fun onItemClick(position: Int, item: JSONObject)

    /** Fills items from allItems and the letter filters and returns them. */
    fun filterItems(): ArrayList<JSONObject> {
        // Filtering runs on names: ranges ["A_F"] keep "Alpha" and drop "Zeta"; with no ranges,
        // everything is kept.
        val shown = allItems().filter { matchesRanges(it.optString("name"), alphabetBracket) }
        // items is cleared and refilled in place rather than replaced, so callers holding this
        // list see the new contents.
        items.clear()
        items.addAll(shown)
        return items
    }

    fun setFilterFlag(ranges: ArrayList<String>) {
        // New ranges take effect only at the next filterItems call.
        alphabetBracket = ranges
    }

    fun setFocus(position: Int) {
        // The highlight moves only at the next bind; nothing is notified here.
        selectedPosition = position
    }

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_tv_list_item, parent, false) as TextView)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val placeholder = item.optBoolean("IS_EMPTY_OBJECT")
        holder.name.text = item.optString("name")
        // A placeholder is never shown as selected and cannot take focus, so the remote skips it.
        holder.name.isSelected = position == selectedPosition && !placeholder
        holder.name.isFocusable = !placeholder
        // An unparsable textColor draws grey; a null or empty one keeps the layout's colour.
        if (!textColor.isNullOrEmpty()) holder.name.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, textColor))
        holder.name.setOnClickListener(if (placeholder) null else View.OnClickListener {
            // The position is read at click time rather than bind time, because rows can move
            // after they are bound.
            val clickedPosition = holder.adapterPosition
            selectedPosition = clickedPosition
            // Every row is rebound so that the previous selection loses its highlight.
            notifyDataSetChanged()
            onItemClick(clickedPosition, items[clickedPosition])
        })
    }

    /** Whether name starts with a letter of one of ranges ("A_F" is A to F); with no range every name does. */
    private fun matchesRanges(name: String, ranges: List<String>): Boolean {
        if (ranges.isEmpty()) return true
        // Names are trimmed and uppercased first, so " beta" matches "A_F". An empty or blank name
        // fails every range.
        val first = name.trim().firstOrNull()?.uppercaseChar() ?: return false
        // Ranges that are not exactly three characters long match nothing; the bounds compare as
        // characters, so "A_F" covers A through F.
        return ranges.any { it.length == 3 && first in it[0]..it[2] }
    }
}

/** A vendor list of the TV vendor screen (vendorListType "iab" or "google"); a row shows its vendor's details. */
abstract class TvVendorAdapter(
    var vendorUtils: OTVendorUtils,
    private val fragment: VendorListTvFragment,
    protected val sdk: OTPublishersHeadlessSDK,
    private val vendorListType: String,
) : TvListAdapter() {
    fun setOTVendorUtils(utils: OTVendorUtils) {
        vendorUtils = utils
    }

    fun setVendorUi(property: PcProperty?) {
        textColor = property?.menuProperty?.unselectedTextColor
    }

    fun getVendorsFilteredList(): ArrayList<JSONObject> = filterItems()

    /** The vendors to show (id to vendor) before the letter filters. */
    protected open fun vendors(): JSONObject = sdk.getVendorListUI(vendorListType)

    override fun allItems(): List<JSONObject> = vendors().let { vendors ->
        vendors.keys().asSequence().map { JSONObject(vendors.getJSONObject(it).toString()).put("id", it) }.toList()
    }

    override fun onItemClick(position: Int, item: JSONObject) = fragment.reloadVendorDetails(position, item.optString("id"))
}
