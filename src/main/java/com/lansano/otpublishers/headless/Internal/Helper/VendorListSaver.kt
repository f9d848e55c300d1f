package com.lansano.otpublishers.headless.Internal.Helper

import android.content.SharedPreferences
import org.json.JSONObject

object VendorListSaver {
    /** Stores a vendor list as its JSON text under key. */
    @JvmStatic
    fun save(vendors: JSONObject, editor: SharedPreferences.Editor, key: String) {
        editor.putString(key, vendors.toString()).apply()
    }
}
