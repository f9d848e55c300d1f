package com.lansano.otpublishers.headless.cmp

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UcpData
import org.json.JSONArray
import org.json.JSONObject

class PreferenceCenterDataMapper {
    companion object {
        /**
         * The sheet's data from the saved preference center data (OT_CMP_PC_DATA): the header title
         * of purposeTree.styling, the summary's title and description, and the purpose groups.
         */
        @JvmStatic
        fun getUcpData(context: Context): UcpData {
            val preferences = OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences()
            val pcUIData = CmpConsentHelper.parseJsonOrEmpty(preferences.getString("OT_CMP_PC_DATA", ""))
                .optJSONObject("pcUIData") ?: JSONObject()
            val purposeTree = pcUIData.optJSONObject("purposeTree") ?: JSONObject()
            val summary = pcUIData.optJSONObject("summary") ?: JSONObject()
            val groups = purposeTree.optJSONArray("purposes") ?: JSONArray()
            return UcpData(
                purposeTree.optJSONObject("styling")?.optJSONObject("headerTitle")?.optString("text"),
                textProperty(summary.optJSONObject("title")),
                textProperty(summary.optJSONObject("description")),
                pcUIData.optJSONObject("general")?.optBoolean("showPoweredByLogo") == true,
                (0 until groups.length()).map { groups.getJSONObject(it) }
            )
        }

        /** Shown when it has a text. */
        private fun textProperty(json: JSONObject?): TextProperty? = json?.let {
            TextProperty().apply {
                text = it.optString("text")
                visible = (!text.isNullOrEmpty()).toString()
            }
        }
    }
}
