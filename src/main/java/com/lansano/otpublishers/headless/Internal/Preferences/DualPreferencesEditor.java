/*
 * Routes each write or removal through PreferenceKeys.isUserKey to one of two pending edits, so
 * one chained edit can change both preference files. clear, commit and apply act on both edits
 * together. Changes stay buffered in the two wrapped editors until commit or apply is called on
 * this object. Each put returns this wrapper, so chained calls keep going through the same key
 * test instead of reaching one file directly.
 */
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Internal.Constants.PreferenceKeys;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

/**
 * This class implements the Editor interface for managing two SharedPreferences.
 * It delegates the editing operations to two separate SharedPreferences editors,
 * primaryEditor and secondaryEditor.
 * Based on the key, it decides which editor to use.
 * If the key is a user-specific key, it uses the secondaryEditor;
 * otherwise, it uses the primaryEditor.
 */
public final class DualPreferencesEditor implements SharedPreferences.Editor {
    public final SharedPreferences.Editor primaryEditor;
    public final SharedPreferences.Editor secondaryEditor;

    /**
     * Each editor is obtained once here and reused by every later call, so changes made through
     * this object build up in these two editors until commit or apply.
     */
    public DualPreferencesEditor(@NonNull SharedPreferences primaryPrefs,
                                 @NonNull SharedPreferences secondaryPrefs) {
        this.primaryEditor = primaryPrefs.edit();
        this.secondaryEditor = secondaryPrefs.edit();
    }

    @NonNull
    @Override
    public SharedPreferences.Editor putString(String key, @Nullable String value) {
        // A key that isUserKey accepts is written to the secondary file only and never to the
        // primary. Reads must apply the same test to find the value again.
        if (PreferenceKeys.isUserKey(key)) {
            secondaryEditor.putString(key, value);
        } else {
            primaryEditor.putString(key, value);
        }
        // Returning the wrapper rather than the inner editor keeps routing in force for the next
        // chained call.
        return this;
    }

    @NonNull
    @Override
    public SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values) {
        if (PreferenceKeys.isUserKey(key)) {
            secondaryEditor.putStringSet(key, values);
        } else {
            primaryEditor.putStringSet(key, values);
        }
        return this;
    }

    @NonNull
    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        if (PreferenceKeys.isUserKey(key)) {
            secondaryEditor.putInt(key, value);
        } else {
            primaryEditor.putInt(key, value);
        }
        return this;
    }

    @NonNull
    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        if (PreferenceKeys.isUserKey(key)) {
            secondaryEditor.putLong(key, value);
        } else {
            primaryEditor.putLong(key, value);
        }
        return this;
    }

    @NonNull
    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        if (PreferenceKeys.isUserKey(key)) {
            secondaryEditor.putFloat(key, value);
        } else {
            primaryEditor.putFloat(key, value);
        }
        return this;
    }

    @NonNull
    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        if (PreferenceKeys.isUserKey(key)) {
            secondaryEditor.putBoolean(key, value);
        } else {
            primaryEditor.putBoolean(key, value);
        }
        return this;
    }

    @NonNull
    @Override
    public SharedPreferences.Editor remove(String key) {
        // The key is removed only from the file it routes to, using the same test as the put
        // methods.
        if (PreferenceKeys.isUserKey(key)) {
            secondaryEditor.remove(key);
        } else {
            primaryEditor.remove(key);
        }
        return this;
    }

    @NonNull
    @Override
    public SharedPreferences.Editor clear() {
        // clear has no key to route by, so it empties both files.
        primaryEditor.clear();
        secondaryEditor.clear();

        return this;
    }

    @Override
    public boolean commit() {
        // Both commits run before the results are combined, so a failed primary commit does not
        // stop the secondary write. Each file is saved separately, so false can mean that one file
        // was written and the other was not.
        boolean result1 = primaryEditor.commit();
        boolean result2 = secondaryEditor.commit();

        return result1 && result2;
    }

    @Override
    public void apply() {
        // Both writes are queued and return at once, with no success result.
        primaryEditor.apply();
        secondaryEditor.apply();
    }
}
