package com.lansano.otpublishers.headless.Internal.profile

import android.content.Context

/** The file identifier of a profile, or of the generic profile (ActiveProfileStore). */
class ProfileIdResolver(context: Context) {
    private val store = ActiveProfileStore(context)

    fun resolveProfileId(profileId: String?): String? = store.getProfileIdentifier(profileId)

    fun getDefaultProfileId(): String? = store.getDefaultProfileIdentifier()
}
