package com.lansano.otpublishers.headless.Public.uiutils

import org.json.JSONArray
import org.json.JSONObject

/** Filters of the vendor lists (OTPublishersHeadlessSDK.getVendorListUI). */
class OTVendorUtils {
    /** Told when a vendor list row is switched. */
    interface ItemListener {
        fun onItemClick(vendorMode: String, checked: Boolean)
    }

    /**
     * The vendors of vendors that use one of the IAB purposes in purposeMap's values (group id to
     * purpose id) by consent or legitimate interest, in their order; all of them when the map is empty.
     */
    fun getVendorsByPurpose(purposeMap: Map<String, String>, vendors: JSONObject?): JSONObject {
        val result = JSONObject()
        vendors?.keys()?.forEach { id ->
            val vendor = vendors.getJSONObject(id)
            val purposes = (vendor.optJSONArray("purposes")?.let { ids(it) } ?: emptyList()) +
                (vendor.optJSONArray("legIntPurposes")?.let { ids(it) } ?: emptyList())
            if (purposeMap.isEmpty() || purposeMap.values.any { it in purposes }) result.put(id, vendor)
        }
        return result
    }

    private fun ids(array: JSONArray) = (0 until array.length()).map { array.get(it).toString() }
}
