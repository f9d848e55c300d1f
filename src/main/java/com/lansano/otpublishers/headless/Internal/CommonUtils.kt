package com.lansano.otpublishers.headless.Internal

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.util.TypedValue
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.lansano.otpublishers.headless.Internal.Preferences.OTDefaultPreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import io.zaltalia.rdr2map.R

object CommonUtils {
    /**
     * True for null and for the empty string; a string of spaces is not empty.
     */
    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /**
     * The advertising ID comes from Google Play services, so it is available only where they are
     * installed and usable.
     */
    @JvmStatic
    fun isAdvertisingIdAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /**
     * Zero when no sync state was ever stored.
     */
    @JvmStatic
    fun getSyncState(context: Context): Int =
        OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences().getInt("OT_CMP_SYNC_STATE", 0)

    @JvmStatic
    fun setSyncState(syncState: Int, context: Context) {
        // apply writes to disk later; a read right after already sees the new value.
        OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences().edit()
            .putInt("OT_CMP_SYNC_STATE", syncState).apply()
    }

    /**
     * The SDK parameters of one profile: its own stored country, region and API version win over
     * the shared ones. They are written into editor (not applied) and returned.
     */
    @JvmStatic
    fun saveAndGetSDKParams(
        profilePreferences: SharedPreferences,
        editor: SharedPreferences.Editor,
        regionCode: String?,
        countryCode: String?,
        apiVersion: String?
    ): OTSdkParams {
        // The profile's stored value wins and the argument only fills what it lacks: with a stored
        // region A and regionCode B, the region stays A.
        val region = profilePreferences.getString("OTT_REGION_CODE", null) ?: regionCode
        val country = profilePreferences.getString("OTT_COUNTRY_CODE", null) ?: countryCode
        val version = profilePreferences.getString("OTT_SDK_API_VERSION", null) ?: apiVersion
        // Nothing is saved until the caller applies or commits editor.
        editor.putString("OTT_REGION_CODE", region)
            .putString("OTT_COUNTRY_CODE", country)
            .putString("OTT_SDK_API_VERSION", version)
        return OTSdkParams.SdkParamsBuilder.newInstance()
            .setOTRegionCode(region)
            .setOTCountryCode(country)
            .setAPIVersion(version)
            .build()
    }

    /**
     * The SDK screens need an AppCompat theme; when the host's theme is not one, they are given
     * OTSDKTheme.
     */
    @JvmStatic
    fun shouldUseOTTheme(context: Context): Boolean =
        !context.theme.resolveAttribute(R.attr.colorPrimary, TypedValue(), true)

    /** Only white space. */
    @JvmStatic
    fun isBlankString(value: String?): Boolean = value != null && value.isBlank()

    /**
     * Only an explicit night mode counts; an undefined night mode reads as not dark.
     */
    @JvmStatic
    fun isDarkTheme(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Smallest width does not change with rotation, so the answer is the same in portrait and
     * landscape.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** A television: the UI mode type of the device's configuration. */
    @JvmStatic
    fun isTvDevice(context: Context?): Boolean =
        context != null && context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK ==
            Configuration.UI_MODE_TYPE_TELEVISION

    /** Opens url in the app that handles it, for example the browser. */
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        // NEW_TASK lets context be a non-activity context; when no app handles the url,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The SDK parameters startSDK stored. */
    @JvmStatic
    fun getSDKParams(context: Context): OTSdkParams {
        // Read from the default user file, not a profile's; a key never stored gives null.
        val preferences = OTDefaultPreferences(context, ".OT_CMP_DEFAULT_USER").getPreferences()
        return OTSdkParams.SdkParamsBuilder.newInstance()
            .setOTCountryCode(preferences.getString("OTT_COUNTRY_CODE", null))
            .setOTRegionCode(preferences.getString("OTT_REGION_CODE", null))
            .setAPIVersion(preferences.getString("OTT_SDK_API_VERSION", null))
            .build()
    }
}
