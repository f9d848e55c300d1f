package com.lansano.otpublishers.headless.Internal

import org.json.JSONObject

/**
 * A missing or wrongly typed key at any level gives false, not an exception.
 */
object ButtonTypeUtils {
    /**
     * Preference center data is usable when it has the purpose list that savePreferenceCenterData
     * requires (pcUIData.purposeTree.purposes).
     */
    @JvmStatic
    fun hasValidPcData(pcData: JSONObject): Boolean =
        pcData.optJSONObject("pcUIData")?.optJSONObject("purposeTree")?.optJSONArray("purposes") != null
}
