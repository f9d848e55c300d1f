package com.lansano.otpublishers.headless.Internal.Constants

import com.lansano.otpublishers.headless.cmp.CmpKeys

/**
 * The lookup is exact: the key must match an entry of CmpKeys.storageKeys as it stands.
 */
object PreferenceKeys {
    /** The per-user keys (CmpKeys.storageKeys) go to the profile's file, all others to the default one. */
    @JvmStatic
    fun isUserKey(key: String?): Boolean = CmpKeys.storageKeys.contains(key)
}
