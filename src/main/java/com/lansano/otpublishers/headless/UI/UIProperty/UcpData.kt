package com.lansano.otpublishers.headless.UI.UIProperty

import org.json.JSONObject

/** What the preference center sheet shows: its texts and the purpose groups (PC data JSON). */
class UcpData(
    val title: String?,
    val mainTextProperty: TextProperty?,
    val mainInfoTextProperty: TextProperty?,
    val showPoweredByLogo: Boolean,
    val purposes: List<JSONObject>,
)
