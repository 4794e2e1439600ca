/*
 * Static helpers shared by the screens. getheightandwidth caches the display size in pixels, and
 * the sizing methods scale design values from it, so it must run first or every result is 0. The
 * interstitial is kept in a static field that loadInterstitial fills asynchronously, and mailto
 * starts a composer for the feedback address.
 */
package com.solvilia.docxreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Scales views laid out for a 1080x1920 design to the screen, keeps the preloaded interstitial
 * and opens the feedback mail.
 */
public class HelperResizer {
    public static int width;
    public static int height;
    /** The preloaded interstitial; null until one has loaded and again once it is shown. */
    public static InterstitialAd interstitialAd;

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /** Sizes a view of w x h design pixels; with sameRatio both sides follow the screen width. */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Integer arithmetic multiplies before dividing to keep precision: on a 720-pixel-wide
        // screen a 540-wide design becomes 720*540/1080 = 360.
        params.width = width * w / 1080;
        // Without sameRatio the height scales by screen height, so a 200-high design on a
        // 1280-high screen becomes 1280*200/1920 = 133, truncated.
        params.height = sameRatio ? width * h / 1080 : height * h / 1920;
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int left, int top, int right, int bottom) {
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // All four margins, the vertical ones too, scale by width, so spacing keeps the design's
        // proportions whatever the screen's aspect.
        params.setMargins(width * left / 1080, width * top / 1080, width * right / 1080, width * bottom / 1080);
        view.setLayoutParams(params);
    }

    /** Preloads one interstitial of the unit SplashScreen.preload_intertial, none while it is "11". */
    public static void loadInterstitial(Context context) {
        // Skips the request while an ad is already held, so at most one is kept.
        if (interstitialAd != null || SplashScreen.preload_intertial.equalsIgnoreCase("11")) {
            return;
        }
        InterstitialAd.load(context, SplashScreen.preload_intertial, ConsentSDK.getAdRequest(context), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    public static void mailto(Activity activity) {
        // ACTION_SENDTO with a mailto URI is answered by mail apps; the subject is the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.mail_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }
}
