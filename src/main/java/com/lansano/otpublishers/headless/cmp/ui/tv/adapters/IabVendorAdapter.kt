package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.content.Context
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.VendorListTvFragment
import org.json.JSONObject

/** The TV vendor list's IAB vendors; with isFilterApplied, only those of the purposes in selectedMap (group id to IAB purpose). */
class IabVendorAdapter(
    vendorUtils: OTVendorUtils,
    fragment: VendorListTvFragment,
    sdk: OTPublishersHeadlessSDK,
    var isFilterApplied: Boolean,
    var selectedMap: HashMap<String, String>?,
    context: Context,
) : TvVendorAdapter(vendorUtils, fragment, sdk, "iab") {
    /**
     * A filter with no selectedMap narrows by an empty map. With isFilterApplied false, every
     * vendor of the list shows.
     */
    override fun vendors(): JSONObject =
        if (isFilterApplied) vendorUtils.getVendorsByPurpose(selectedMap ?: HashMap(), super.vendors()) else super.vendors()
}
