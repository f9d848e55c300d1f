/*
 * Shows each element of a JSON array as one coloured text row of a vendor's detail sheet.
 * onBindViewHolder takes the row's name and id from the element, adds a day count when the
 * retention object holds that id, and applies detailProperty's summary description font and
 * alignment.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.AppResources
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.Helper.FontUtils
import com.lansano.otpublishers.headless.UI.UIProperty.DetailProperty
import org.json.JSONArray
import org.json.JSONObject

/**
 * One row per item of a vendor's list (purposes, features, ...): its name (an item object's
 * "name", else the item itself) in color, and with retention (days by item id) "(30 days)".
 */
open class VendorPurposeAdapter(
    private val items: JSONArray,
    private val color: String,
    private val detailProperty: DetailProperty?,
    private val otConfiguration: OTConfiguration?,
    private val retention: JSONObject?,
    private val daysLabel: String?
) : RecyclerView.Adapter<VendorPurposeAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(AppResources.IdRes.vd_purpose_item)

        /**
         * The row layout also carries general vendor views; each holder hides them once, when it
         * is made.
         */
        init {
            listOf(AppResources.IdRes.general_vendor_description, AppResources.IdRes.general_vendor_sdk_list_title,
                AppResources.IdRes.view_powered_by_logo).forEach { itemView.findViewById<View>(it).visibility = View.GONE }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(AppResources.LayoutIds.vendor_details_purpose_item, parent, false)
    )

    override fun getItemCount() = items.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.get(position)
        // An object without "name" shows an empty name, since optString returns "" for a missing
        // key; an element that is not an object is its own name and id.
        val name = (item as? JSONObject)?.optString("name") ?: item.toString()
        val id = (item as? JSONObject)?.optString("id") ?: item.toString()
        val days = retention?.optString(id).orEmpty()
        // Example: id "3", retention {"3": 30} and daysLabel "days" give "Cookies (30 days)"; with
        // no retention entry the name stands alone.
        holder.text.text = if (days.isEmpty()) name else "$name ($days ${daysLabel.orEmpty()})"
        // parseColor throws on text it cannot read, so color must be a colour string such as
        // "#000000".
        holder.text.setTextColor(Color.parseColor(color))
        val fontName = detailProperty?.detailsSummaryDescriptionTextProperty?.fontProperty?.fontName
        otConfiguration?.getOtTypeFaceMap(fontName)?.let { holder.text.typeface = it }
        FontUtils.setTextAlignment(holder.text, detailProperty?.detailsSummaryDescriptionTextProperty?.textAlignment)
    }
}
