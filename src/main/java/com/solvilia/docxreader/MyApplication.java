/*
 * Keeps one app-open ad for the process. AppOpenAdManager.loadAd fetches it asynchronously into
 * its private field, and showAdIfAvailable takes it out and shows it, telling the caller through
 * OnShowAdCompleteListener when the screen may move on. The listener is called at once when
 * nothing can be shown, and otherwise from the ad's dismiss or show-failure callback.
 */
package com.solvilia.docxreader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/** Holds the app-open ad that the splash waits for. */
public class MyApplication extends Application {
    /** True while an ad is on screen; no app-open ad is shown then. */
    public static boolean isShowingAd = false;
    public AppOpenAdManager appOpenAdManager = new AppOpenAdManager();

    /** Shows the loaded app-open ad, or calls the listener at once when there is none to show. */
    public void showAdIfAvailable(Activity activity, final OnShowAdCompleteListener listener) {
        if (isShowingAd || !appOpenAdManager.isAdAvailable()) {
            listener.onShowAdComplete();
            return;
        }
        // The ad is taken out of the manager before showing, so it is shown once and a new one may
        // load.
        AppOpenAd ad = appOpenAdManager.appOpenAd;
        appOpenAdManager.appOpenAd = null;
        // The callback is set before show so neither outcome is missed; both dismissal and failure
        // end the caller's wait.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onShowAdComplete();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onShowAdComplete();
            }
        });
        // Set before show, so a second call made in the meantime returns at once instead of
        // showing again.
        isShowingAd = true;
        ad.show(activity);
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * An inner (non-static) class, one per application instance, reached through appOpenAdManager.
     */
    public class AppOpenAdManager {
        private AppOpenAd appOpenAd;
        private boolean isLoadingAd;

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        /** Loads one app-open ad of the unit SplashScreen.appopen_splash. */
        public void loadAd(Context context) {
            // The loading flag stops overlapping requests, and an ad already held also skips the
            // call.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AppOpenAd.load(context, SplashScreen.appopen_splash, ConsentSDK.getAdRequest(context), new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The flag is cleared on both outcomes, so after a failed load the next call
                    // can try again.
                    isLoadingAd = false;
                }
            });
        }
    }
}
