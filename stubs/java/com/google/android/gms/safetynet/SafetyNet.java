// Stand-in for SafetyNet reCAPTCHA (play-services-safetynet), written from the app's callers: no Google service here, so the check always passes with a fresh one-time token.
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.content.Context;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
