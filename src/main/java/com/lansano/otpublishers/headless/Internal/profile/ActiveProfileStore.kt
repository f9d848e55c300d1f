package com.lansano.otpublishers.headless.Internal.profile

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * The profiles of multi-profile consent, as kept in the base CMP file: the profile ids
 * (OT_MULTI_PROFILE_ID_MAP, a JSON array), the file identifier of each profile
 * (OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP, a JSON object), the active profile and the generic
 * identifier used for profiles without their own.
 */
class ActiveProfileStore(context: Context) {
    private val preferences = context.getSharedPreferences(
        "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
        Context.MODE_PRIVATE
    )

    /** profileId when it is a stored profile, else null. */
    fun getProfileId(profileId: String?): String? {
        val ids = JSONArray(preferences.getString("OT_MULTI_PROFILE_ID_MAP", null) ?: "[]")
        return (0 until ids.length()).map { ids.getString(it) }.firstOrNull { it == profileId }
    }

    fun getActiveProfileId(): String? = preferences.getString("OT_ACTIVE_PROFILE_ID", null)

    fun getProfileIdentifier(profileId: String?): String? {
        val identifiers = JSONObject(preferences.getString("OT_MULTI_PROFILE_PROFILE_ID_FILE_MAP", null) ?: "{}")
        return if (profileId != null && identifiers.has(profileId)) identifiers.getString(profileId) else null
    }

    fun getDefaultProfileIdentifier(): String? = preferences.getString("OT_GENERIC_PROFILE_IDENTIFIER", null)
}
