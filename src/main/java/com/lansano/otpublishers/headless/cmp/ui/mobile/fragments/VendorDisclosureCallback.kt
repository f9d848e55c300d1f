/*
 * Turns a vendor's disclosure JSON into two text lists on VendorDetailFragment: identifiers with
 * their purpose names, and domains. Both arrays are built first, then posted to the fragment's
 * disclosure RecyclerView, where each label shows only for a non-empty list and each list gets a
 * VendorPurposeAdapter without retention.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.VendorPurposeAdapter
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows a vendor's device storage disclosure on its detail sheet: each stored identifier with the
 * names of its purposes (purposes: the IAB purposes by id), and the domains used.
 */
class VendorDisclosureCallback(private val fragment: VendorDetailFragment, private val purposes: JSONObject) {
    fun onDisclosure(disclosure: JSONObject) {
        // A null or empty summary colour falls back to black.
        val color = fragment.summaryDescriptionColor?.takeIf { it.isNotEmpty() } ?: "#000000"
        val identifiers = JSONArray()
        val disclosures = disclosure.optJSONArray("disclosures") ?: JSONArray()
        for (i in 0 until disclosures.length()) {
            val item = disclosures.getJSONObject(i)
            val ids = item.optJSONArray("purposes") ?: JSONArray()
            // Each purpose id is looked up by its text, and an unknown id stays as the id, so ids
            // [1, 99] with only "1" named "Store info" give "cookie: Store info, 99".
            val names = (0 until ids.length()).map { purposes.optJSONObject(ids.get(it).toString())?.optString("name") ?: ids.get(it).toString() }
            identifiers.put(item.optString("identifier") + if (names.isEmpty()) "" else ": " + names.joinToString())
        }
        val domains = JSONArray()
        val domainList = disclosure.optJSONArray("domains") ?: JSONArray()
        for (i in 0 until domainList.length()) domains.put(domainList.getJSONObject(i).optString("domain"))
        // post runs the view changes on the RecyclerView's UI thread, after both lists are
        // complete.
        fragment.disclosureRv.post {
            fragment.disclosureLabel.visibility = if (identifiers.length() > 0) View.VISIBLE else View.GONE
            fragment.disclosureRv.layoutManager = LinearLayoutManager(fragment.disclosureRv.context)
            fragment.disclosureRv.adapter = VendorPurposeAdapter(identifiers, color, fragment.detailProperty, fragment.otConfiguration, null, null)
            fragment.domainUsedTitle.visibility = if (domains.length() > 0) View.VISIBLE else View.GONE
            fragment.domainsRv.layoutManager = LinearLayoutManager(fragment.domainsRv.context)
            fragment.domainsRv.adapter = VendorPurposeAdapter(domains, color, fragment.detailProperty, fragment.otConfiguration, null, null)
        }
    }
}
