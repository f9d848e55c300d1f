package com.lansano.otpublishers.headless.UI.adapter

import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.UIProperty.DetailProperty
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.VendorPurposeAdapter
import org.json.JSONArray
import org.json.JSONObject

/** A vendor's data declarations (data categories), one row each, as VendorPurposeAdapter shows them. */
class DataDeclarationAdapter(
    items: JSONArray,
    color: String,
    detailProperty: DetailProperty?,
    otConfiguration: OTConfiguration?,
    retention: JSONObject?,
    daysLabel: String?
) : VendorPurposeAdapter(items, color, detailProperty, otConfiguration, retention, daysLabel)
