// Stand-in for SafetyNet reCAPTCHA (play-services-safetynet), written from the app's callers: no Google service here, so the check always passes with a fresh one-time token.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class RecaptchaTokenResponse {
        private final String tokenResult;

        public RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
