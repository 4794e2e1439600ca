// Stand-in for the ConsentSDK consent library (not served here): a plain two-button consent dialog,
// and a user outside the EEA unless a test's own call sets withinEeaForTests.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    /** Where the user is; only tests set it. */
    public static boolean withinEeaForTests = false;

    private final Context context;
    private final String privacyPolicy;

    private ConsentSDK(Context context, String privacyPolicy) {
        this.context = context;
        this.privacyPolicy = privacyPolicy;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return withinEeaForTests;
    }

    public static AdRequest getAdRequest(Context context) {
        // Always returns a bare request whatever the user answered, unlike the real library, which
        // adds a non-personalised-ads extra when consent is refused.
        return new AdRequest();
    }

    /** Asks the user, and hands the answer to the callback; Builder.dialog is the dialog shown. */
    public void checkConsent(final ConsentCallback callback) {
        Builder.dialog = new AlertDialog.Builder(context)
                .setMessage("May ads be personalised for you? Privacy policy: " + privacyPolicy)
                .setCancelable(false)
                .setPositiveButton("Yes", (d, which) -> callback.onResult(true))
                .setNegativeButton("No", (d, which) -> callback.onResult(false))
                .show();
    }

    public interface ConsentCallback {
        void onResult(boolean isConsentGranted);
    }

    public static class Builder {
        public static AlertDialog dialog;
        private final Context context;
        private String privacyPolicy;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            privacyPolicy = url;
            return this;
        }

        /**
         * The ID is ignored here, while the real library uses it to fetch the consent status.
         */
        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, privacyPolicy);
        }
    }
}
