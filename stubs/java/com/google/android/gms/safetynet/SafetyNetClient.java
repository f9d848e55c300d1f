// Stand-in for SafetyNet reCAPTCHA (play-services-safetynet), written from the app's callers: no Google service here, so the check always passes with a fresh one-time token.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class SafetyNetClient {
    /**
     * Ignores siteKey and never fails.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse("standin-" + UUID.randomUUID()));
    }
}
