/*
 * Moves consent-related preference values between the app's default SharedPreferences and a
 * per-profile preference file whose name is a fixed prefix plus a resolved profile id.
 * backupDefaultPreferences copies from the default store into the profile file and, if asked,
 * removes the copied keys from the default store. restoreDefaultPreferences copies from the
 * profile file back into the default store and leaves the profile file as it is. Both go through
 * copyConsentPreferences, which copies a fixed set of TCF keys and the US privacy string. It
 * copies GPP keys through copyTypedPreferences, using int or string type codes taken from
 * GppPreferenceKeys. All writes are staged on editors and only take effect when the caller applies
 * them.
 */
package com.lansano.otpublishers.headless.Internal.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublishers.headless.Internal.Helper.ConsentLogHelper;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.CommonUtils;
import com.lansano.otpublishers.headless.gpp.GppPreferenceKeys;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * Instances hold only the context. Each call builds its own editors, GppPreferenceKeys and
 * ProfileIdResolver, so calls share no state beyond what the preference files themselves store.
 */
public final class DefaultSharedPreferencesHelper {

    public DefaultSharedPreferencesHelper(@NonNull Context context){
        this.context = context;
    }

    /**
     * Used to build GppPreferenceKeys and ProfileIdResolver and to open both the default and the
     * per-profile preference stores.
     */
    public final Context context;

    private static final String TAG = "DefaultSPHelper";

    // Type code 10 marks int values, 30 marks string values.
    public final void copyTypedPreferences(@NonNull SharedPreferences sharedPreferencesToCopyFrom,
                                           @NonNull SharedPreferences.Editor newEditor,
                                           @Nullable SharedPreferences.Editor oldEditor) {
        // A new GppPreferenceKeys is built on every call, and its preferenceTypes map supplies
        // both the set of keys to copy and each key's type code.
        GppPreferenceKeys gppPreferenceKeys = new GppPreferenceKeys(context);
        HashMap<String, Integer> preferenceTypes = gppPreferenceKeys.preferenceTypes;
        if (!preferenceTypes.keySet().isEmpty()) {
            for (String key : preferenceTypes.keySet()) {
                // Null or empty keys in the map are skipped, so they never reach contains or the
                // editors.
                if (CommonUtils.isNullOrEmpty(key)) continue;
                Integer type = preferenceTypes.get(key);
                // Objects.equals also copes with a key that maps to null or to any code other than
                // 10 or 30; such a key matches neither branch and is silently skipped. For
                // example, a key with code 10 and stored value 2 becomes putInt(key, 2) on the new
                // editor and a staged remove on the old one.
                if (Objects.equals(type, 10)) {
                    if (sharedPreferencesToCopyFrom.contains(key)) {
                        // Because contains is checked first, the -1 default is never returned. A
                        // value stored under this key with another type makes getInt throw
                        // ClassCastException.
                        newEditor.putInt(key, sharedPreferencesToCopyFrom.getInt(key, -1));
                        // The removal is only staged and takes effect when the caller applies the
                        // old editor. A null old editor leaves the source untouched, which turns
                        // the move into a copy.
                        if (oldEditor != null) oldEditor.remove(key);
                    }
                } else if (Objects.equals(type, 30) && sharedPreferencesToCopyFrom.contains(key)) {
                    newEditor.putString(key, sharedPreferencesToCopyFrom.getString(key, ""));
                    if (oldEditor != null) oldEditor.remove(key);
                }
            }
        }
    }

    /**
     * Each flag selects a group of keys: TCF keys, the US privacy string, all typed GPP keys, or
     * only the TCF EU v2 GPP keys. Only keys present in the source are written, each with its
     * original int or string type. When an old editor is given, every copied key is also staged
     * for removal on it, except in the EU2-only branch.
     */
    public final void copyConsentPreferences(@NonNull SharedPreferences sharedPreferencesToCopyFrom,
                                             @NonNull SharedPreferences.Editor newEditor,
                                             @Nullable SharedPreferences.Editor oldEditor,
                                             boolean tCFKeys,
                                             boolean uspKeys,
                                             boolean gppKeys,
                                             boolean gppKeysOnlyEU2) {
        // In this block the SDK, policy, gdprApplies and purpose-one keys are copied as ints.
        if (tCFKeys) {
            if (sharedPreferencesToCopyFrom.contains("IABTCF_CmpSdkID")) {
                newEditor.putInt("IABTCF_CmpSdkID", sharedPreferencesToCopyFrom.getInt("IABTCF_CmpSdkID", -1));
                if (oldEditor != null) oldEditor.remove("IABTCF_CmpSdkID");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_CmpSdkVersion")) {
                newEditor.putInt("IABTCF_CmpSdkVersion", sharedPreferencesToCopyFrom.getInt("IABTCF_CmpSdkVersion", -1));
                if (oldEditor != null) oldEditor.remove("IABTCF_CmpSdkVersion");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PolicyVersion")) {
                newEditor.putInt("IABTCF_PolicyVersion", sharedPreferencesToCopyFrom.getInt("IABTCF_PolicyVersion", -1));
                if (oldEditor != null) oldEditor.remove("IABTCF_PolicyVersion");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_gdprApplies")) {
                newEditor.putInt("IABTCF_gdprApplies", sharedPreferencesToCopyFrom.getInt("IABTCF_gdprApplies", -1));
                if (oldEditor != null) oldEditor.remove("IABTCF_gdprApplies");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PurposeOneTreatment")) {
                newEditor.putInt("IABTCF_PurposeOneTreatment", sharedPreferencesToCopyFrom.getInt("IABTCF_PurposeOneTreatment", -1));
                if (oldEditor != null) oldEditor.remove("IABTCF_PurposeOneTreatment");
            }
            // From here on the TCF keys are copied as strings, except the two non-standard flags
            // after the restrictions loop, which are ints.
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PublisherCC")) {
                newEditor.putString("IABTCF_PublisherCC", sharedPreferencesToCopyFrom.getString("IABTCF_PublisherCC", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_PublisherCC");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PublisherCC")) {
                newEditor.putString("IABTCF_PublisherCC", sharedPreferencesToCopyFrom.getString("IABTCF_PublisherCC", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_PublisherCC");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_TCString")) {
                newEditor.putString("IABTCF_TCString", sharedPreferencesToCopyFrom.getString("IABTCF_TCString", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_TCString");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_VendorConsents")) {
                newEditor.putString("IABTCF_VendorConsents", sharedPreferencesToCopyFrom.getString("IABTCF_VendorConsents", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_VendorConsents");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_VendorLegitimateInterests")) {
                newEditor.putString("IABTCF_VendorLegitimateInterests", sharedPreferencesToCopyFrom.getString("IABTCF_VendorLegitimateInterests", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_VendorLegitimateInterests");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PurposeConsents")) {
                newEditor.putString("IABTCF_PurposeConsents", sharedPreferencesToCopyFrom.getString("IABTCF_PurposeConsents", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_PurposeConsents");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PurposeLegitimateInterests")) {
                newEditor.putString("IABTCF_PurposeLegitimateInterests", sharedPreferencesToCopyFrom.getString("IABTCF_PurposeLegitimateInterests", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_PurposeLegitimateInterests");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_SpecialFeaturesOptIns")) {
                newEditor.putString("IABTCF_SpecialFeaturesOptIns", sharedPreferencesToCopyFrom.getString("IABTCF_SpecialFeaturesOptIns", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_SpecialFeaturesOptIns");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PublisherConsent")) {
                newEditor.putString("IABTCF_PublisherConsent", sharedPreferencesToCopyFrom.getString("IABTCF_PublisherConsent", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_PublisherConsent");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PublisherLegitimateInterests")) {
                newEditor.putString("IABTCF_PublisherLegitimateInterests", sharedPreferencesToCopyFrom.getString("IABTCF_PublisherLegitimateInterests", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_PublisherLegitimateInterests");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PublisherCustomPurposesConsents")) {
                newEditor.putString("IABTCF_PublisherCustomPurposesConsents", sharedPreferencesToCopyFrom.getString("IABTCF_PublisherCustomPurposesConsents", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_PublisherCustomPurposesConsents");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_PublisherCustomPurposesLegitimateInterests")) {
                newEditor.putString("IABTCF_PublisherCustomPurposesLegitimateInterests", sharedPreferencesToCopyFrom.getString("IABTCF_PublisherCustomPurposesLegitimateInterests", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_PublisherCustomPurposesLegitimateInterests");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_AddtlConsent")) {
                newEditor.putString("IABTCF_AddtlConsent", sharedPreferencesToCopyFrom.getString("IABTCF_AddtlConsent", ""));
                if (oldEditor != null) oldEditor.remove("IABTCF_AddtlConsent");
            }
            // The loop covers the keys IABTCF_PublisherRestrictions1 through
            // IABTCF_PublisherRestrictions11. An index whose key is absent is skipped without
            // affecting the rest.
            for (int i = 1; i <= 11; i++) {
                String key = "IABTCF_PublisherRestrictions" + i;
                if (sharedPreferencesToCopyFrom.contains(key)) {
                    newEditor.putString(key, sharedPreferencesToCopyFrom.getString(key, ""));
                    if (oldEditor != null) oldEditor.remove(key);
                }
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_UseNonStandardStacks")) {
                newEditor.putInt("IABTCF_UseNonStandardStacks", sharedPreferencesToCopyFrom.getInt("IABTCF_UseNonStandardStacks", -1));
                if (oldEditor != null) oldEditor.remove("IABTCF_UseNonStandardStacks");
            }
            if (sharedPreferencesToCopyFrom.contains("IABTCF_UseNonStandardTexts")) {
                newEditor.putInt("IABTCF_UseNonStandardTexts", sharedPreferencesToCopyFrom.getInt("IABTCF_UseNonStandardTexts", -1));
                if (oldEditor != null) oldEditor.remove("IABTCF_UseNonStandardTexts");
            }
        }
        // The US privacy string is handled apart from the TCF block, so it is copied even when
        // tCFKeys is false.
        if (uspKeys && sharedPreferencesToCopyFrom.contains("IABUSPrivacy_String")) {
            newEditor.putString("IABUSPrivacy_String", sharedPreferencesToCopyFrom.getString("IABUSPrivacy_String", ""));
            if (oldEditor != null) oldEditor.remove("IABUSPrivacy_String");
        }
        // gppKeys takes precedence over gppKeysOnlyEU2. With both true, every typed GPP key is
        // copied and removed from the old editor, and the EU2-only filter is never reached.
        if (gppKeys) {
            copyTypedPreferences(sharedPreferencesToCopyFrom, newEditor, oldEditor);
        } else if (gppKeysOnlyEU2) {
            // Only TCF EU v2 GPP keys are copied, the source keys are kept.
            GppPreferenceKeys gppPreferenceKeys = new GppPreferenceKeys(context);
            HashMap<String, Integer> preferenceTypes = gppPreferenceKeys.preferenceTypes;
            if (!preferenceTypes.keySet().isEmpty()) {
                for (String key : preferenceTypes.keySet()) {
                    if (CommonUtils.isNullOrEmpty(key)) continue;
                    if (CommonUtils.isNullOrEmpty(key)) continue;
                    // Any typed key without the IABGPP_TCFEU2_ prefix is skipped before its type
                    // is looked up.
                    if (!key.startsWith("IABGPP_TCFEU2_")) continue;
                    Integer type = preferenceTypes.get(key);
                    if (Objects.equals(type, 10)) {
                        if (sharedPreferencesToCopyFrom.contains(key)) {
                            newEditor.putInt(key, sharedPreferencesToCopyFrom.getInt(key, -1));
                        }
                    } else if (Objects.equals(type, 30) && sharedPreferencesToCopyFrom.contains(key)) {
                        newEditor.putString(key, sharedPreferencesToCopyFrom.getString(key, ""));
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless restoreData is true. All TCF keys are always requested, and no old
     * editor is passed, so the profile file keeps its values.
     */
    @WorkerThread
    public final void restoreDefaultPreferences(@NonNull String profileId,
                                                boolean restoreData,
                                                boolean uspKeys,
                                                boolean gppKeys) {
        if (restoreData) {
            ConsentLogHelper.log("Restore of default shared preference data, profile id = ", 3, profileId, TAG);

            SharedPreferences defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);

            // Lowercasing with Locale.US keeps the preference file name independent of the
            // device's locale, so the same id always maps to the same file.
            String lowerCaseProfileId = profileId.toLowerCase(Locale.US);
            StringBuilder preferenceNameBuilder = new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
            ProfileIdResolver profileIdResolver = new ProfileIdResolver(context);
            String resolvedProfileId = profileIdResolver.resolveProfileId(lowerCaseProfileId);
            // If the resolver returns null, the default profile id is used instead, so the name
            // always ends in a non-null id. Backup builds the name the same way, so restore reads
            // the same file that backup wrote for that id.
            String preferenceName = preferenceNameBuilder.append(resolvedProfileId == null ? profileIdResolver.getDefaultProfileId() : resolvedProfileId).toString();

            SharedPreferences sharedPreferencesToCopyFrom =
                    context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor defaultEditor = defaultSharedPreferences.edit();

            copyConsentPreferences(sharedPreferencesToCopyFrom, defaultEditor, null, true, uspKeys, gppKeys, false);
            if (gppKeys) {
                copyTypedPreferences(sharedPreferencesToCopyFrom, defaultEditor, null);
            }
            // Nothing reaches the default store before this apply. apply updates the in-memory
            // values at once and writes to disk in the background.
            defaultEditor.apply();
        }
    }

    /**
     * Copies the selected key groups from the default store into the profile file and, when
     * clearExistingData is true, removes them from the default store. Both writes happen only when
     * backupData is true.
     */
    @WorkerThread
    public final void backupDefaultPreferences(@Nullable String profileId,
                                               boolean backupData,
                                               boolean clearExistingData,
                                               boolean tCFKeys,
                                               boolean uspKeys,
                                               boolean gppKeys,
                                               boolean gppKeysOnlyEU2) {
        // A null or empty profile id logs a message and returns before anything is read or
        // written.
        if (profileId == null || CommonUtils.isNullOrEmpty(profileId)) {
            OTLogger.log(TAG, 3, "backupData called with empty currentActiveProfileId, back up failed.");
            return;
        }

        if (backupData) {
            OTLogger.log(TAG, 3, "Taking backup of default shared preference data, profile id = " + profileId);
            OTLogger.log(TAG, 3, "Clearing default shared preference keys after the back up completes. Flag = " + clearExistingData);

            SharedPreferences defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);

            String lowerCaseProfileId = profileId.toLowerCase(Locale.US);
            StringBuilder preferenceNameBuilder = new StringBuilder("com.lansano.otpublishers.headless.preference.OTT_USER_");
            ProfileIdResolver profileIdResolver = new ProfileIdResolver(context);
            String resolvedProfileId = profileIdResolver.resolveProfileId(lowerCaseProfileId);
            String preferenceName = preferenceNameBuilder.append(resolvedProfileId == null ? profileIdResolver.getDefaultProfileId() : resolvedProfileId).toString();

            SharedPreferences sharedPreferencesToCopyTo =
                    context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

            SharedPreferences.Editor profileEditor = sharedPreferencesToCopyTo.edit();
            // The default preferences are only cleared when requested.
            SharedPreferences.Editor defaultEditor = (clearExistingData ? defaultSharedPreferences.edit() : null);

            // Here the default store is the source, the profile editor is the target, and the
            // optional default editor receives the staged removals.
            copyConsentPreferences(defaultSharedPreferences, profileEditor, defaultEditor, tCFKeys, uspKeys, gppKeys, gppKeysOnlyEU2);

            // The profile editor is applied before the default editor, so the copied values are
            // already in the profile's in-memory store when their removal from the default store
            // takes effect.
            profileEditor.apply();
            if (defaultEditor != null) defaultEditor.apply();
        }
    }
}
