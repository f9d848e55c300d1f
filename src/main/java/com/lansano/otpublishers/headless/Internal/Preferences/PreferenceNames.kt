package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences

/* The SDK's two preference wrappers under the other names their callers use. */

/** The per-profile wrapper (DualSharedPreferences) over base preferences for a profile id. */
class DefaultPreferences(context: Context, defaultPrefs: SharedPreferences, profileId: String?) :
    SharedPreferences by DualSharedPreferences(context, defaultPrefs, profileId)

class CmpProfilePreferences(context: Context, defaultPrefs: SharedPreferences, profileId: String?) :
    SharedPreferences by DualSharedPreferences(context, defaultPrefs, profileId)

class ProfilePreferences(context: Context, defaultPrefs: SharedPreferences, profileId: String?) :
    SharedPreferences by DualSharedPreferences(context, defaultPrefs, profileId)

class ProfileSharedPreferences(context: Context, defaultPrefs: SharedPreferences, profileId: String?) :
    SharedPreferences by DualSharedPreferences(context, defaultPrefs, profileId)

class MultiProfilePreferences(context: Context, defaultPrefs: SharedPreferences, profileId: String?) :
    SharedPreferences by DualSharedPreferences(context, defaultPrefs, profileId)

class ActiveProfilePreferences(context: Context, defaultPrefs: SharedPreferences, profileId: String?) :
    SharedPreferences by DualSharedPreferences(context, defaultPrefs, profileId)

/** The SDK's preferences file (OTDefaultPreferences). */
class OTSharedPreference @JvmOverloads constructor(context: Context, name: String, mode: Int = Context.MODE_PRIVATE) :
    OTDefaultPreferences(context, name, mode)

class PreferenceStore @JvmOverloads constructor(context: Context, name: String, mode: Int = Context.MODE_PRIVATE) :
    OTDefaultPreferences(context, name, mode)
