package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * The SDK's preferences file "com.lansano.otpublishers.headless.preference" + name, for example
 * ".OT_CMP_DEFAULT_USER" or "OTT_DEFAULT_USER". Its callers read the file under two names.
 */
public class OTDefaultPreferences {
    private final SharedPreferences preferences;

    public OTDefaultPreferences(@NonNull Context context, @NonNull String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public OTDefaultPreferences(@NonNull Context context, @NonNull String name, int mode) {
        preferences = context.getSharedPreferences("com.lansano.otpublishers.headless.preference" + name, mode);
    }

    @NonNull
    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    @NonNull
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
