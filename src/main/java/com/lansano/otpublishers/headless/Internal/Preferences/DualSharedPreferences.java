/*
 * Presents two preference files as one SharedPreferences. Every read and contains call asks
 * PreferenceKeys.isUserKey and goes to either the user file or the default file, and edit returns
 * a DualPreferencesEditor built over the same pair, so a value is read from the file it was
 * written to. The user file is either opened by profile id from a Context or passed in already
 * open. Listeners are attached to both files, so they hear changes from either side.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Constants.PreferenceKeys;
import com.lansano.otpublishers.headless.Internal.Helper.PreferencesHelper;
import com.lansano.otpublishers.headless.Internal.profile.ActiveProfileStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * This class provides a dual SharedPreferences implementation by delegating
 * to two separate SharedPreferences instances, defaultPrefs and userPrefs.
 * It determines which SharedPreferences instance to use based on the key.
 * If the key is part of the user-specific keys set, userPrefs is used.
 * Otherwise, defaultPrefs is used.
 * This class enables preferences to be split into two distinct files.
 */
public final class DualSharedPreferences implements SharedPreferences {
    /**
     * Created once in each constructor and returned by every edit call, so pending changes from
     * separate edit calls share the same two underlying editors.
     */
    public final DualPreferencesEditor editor;
    public final SharedPreferences defaultPrefs;
    public final SharedPreferences userPrefs;

    public DualSharedPreferences(@NonNull Context context, @NonNull SharedPreferences defaultPrefs,
                                 @Nullable String filePrefix) {
        this.defaultPrefs = defaultPrefs;
        // userPrefs file name = fixed prefix + profile ID (falls back to the active profile)
        ActiveProfileStore profileStore = new ActiveProfileStore(context);
        // getProfileId is looked up with filePrefix. When it returns null, the active profile is
        // used instead.
        String accountId = profileStore.getProfileId(filePrefix);
        if (accountId == null) {
            accountId = profileStore.getActiveProfileId();
        }
        userPrefs = PreferencesHelper.openPreferences(new StringBuilder("com.lansano.otpublishers.headless.preference.OT_CMP_USER."),
                accountId, context, Context.MODE_PRIVATE);
        // Built only after userPrefs is assigned, because the editor takes its second edit from
        // that file.
        editor = new DualPreferencesEditor(defaultPrefs, userPrefs);
    }

    /** Over a user file that the caller has opened already. */
    public DualSharedPreferences(@NonNull SharedPreferences defaultPrefs, @NonNull SharedPreferences userPrefs) {
        // This path does no profile lookup and needs no Context. The caller decides which user
        // file is paired with the defaults.
        this.defaultPrefs = defaultPrefs;
        this.userPrefs = userPrefs;
        editor = new DualPreferencesEditor(defaultPrefs, userPrefs);
    }

    @Override
    @Deprecated
    @Nullable
    public Map<String, ?> getAll() {
        return null;
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String defValue) {
        // The key test matches the editor's, so a value written through edit comes back from the
        // same file. If the routed file lacks the key, defValue is returned even when the other
        // file holds that key.
        return PreferenceKeys.isUserKey(key)
                ? userPrefs.getString(key, defValue)
                : defaultPrefs.getString(key, defValue);
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return PreferenceKeys.isUserKey(key)
                ? userPrefs.getStringSet(key, defValues)
                : defaultPrefs.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return PreferenceKeys.isUserKey(key)
                ? userPrefs.getInt(key, defValue)
                : defaultPrefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return PreferenceKeys.isUserKey(key)
                ? userPrefs.getLong(key, defValue)
                : defaultPrefs.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return PreferenceKeys.isUserKey(key)
                ? userPrefs.getFloat(key, defValue)
                : defaultPrefs.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return PreferenceKeys.isUserKey(key)
                ? userPrefs.getBoolean(key, defValue)
                : defaultPrefs.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        // Only the routed file is checked. A user key stored in the default file reports false.
        return PreferenceKeys.isUserKey(key)
                ? userPrefs.contains(key)
                : defaultPrefs.contains(key);
    }

    @NonNull
    @Override
    public Editor edit() {
        // Every call returns the same editor, so changes left pending by an earlier caller are
        // saved by the next commit or apply from any caller.
        return editor;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(@Nullable OnSharedPreferenceChangeListener listener) {
        // Registering on both files means a change to either triggers the listener. The
        // SharedPreferences passed to the callback is the file that changed, not this wrapper.
        defaultPrefs.registerOnSharedPreferenceChangeListener(listener);
        userPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(@Nullable OnSharedPreferenceChangeListener listener) {
        // Removes the listener from both files, matching registration so neither file keeps
        // calling it.
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(listener);
        userPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
