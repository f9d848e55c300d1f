package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublishers.headless.Internal.Helper.PreferenceStringWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AppPreferences {

    public final SharedPreferences appPreferences;

    /**
     * Initialize DefaultSharedPreference using the {@link PreferenceManager#getDefaultSharedPreferences(Context)}.<p>
     *
     * @param context application context
     */
    public AppPreferences(@NonNull Context context) {

        appPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Save Integer data to SharedPreference.<p>
     *
     * @param data the integer data which has to be saved
     * @param key  the key where the data has to be saved
     */
    public void saveInt(int data, @NonNull String key) {

        // apply writes asynchronously, so a caller that needs to know the write finished must read
        // back or use commit elsewhere.
        appPreferences.edit().putInt(key, data).apply();

    }

    /**
     * Remove a key which is present in the preference file.<p>
     *
     * @param key the key which should be removed
     */
    public void removeKey(String key) {

        // The contains check skips creating an editor and a disk write when the key is already
        // absent.
        if (appPreferences.contains(key)) {
            appPreferences.edit().remove(key).apply();
        }

    }

    /**
     * Save String data to SharedPreference.<p>
     *
     * @param key  where the data has to be saved
     * @param data the data which should be saved
     */
    public void saveString(@NonNull String key, @Nullable String data) {

        // String writes go through the shared writer so null and string handling match the rest of
        // the preferences code.
        PreferenceStringWriter.putString(appPreferences, key, data);
    }
}
