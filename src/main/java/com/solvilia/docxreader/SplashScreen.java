/*
 * Shows a full-screen portrait splash while it loads a set of ad and color settings, then decides
 * how to move on to StartActivity. onCreate lays out the views and calls getOnlineIds. That method
 * first fills the static fields from the "bdcPref" preferences. When a network is up, it then
 * fetches a remote list, parses it over those values and saves them back. Every path of that fetch
 * ends in next() on the UI thread, which may run the ConsentSDK consent check before goToMain.
 * goToMain picks a 30-second app-open ad timer, an interstitial, or going straight on, and every
 * branch ends in navigateToStart.
 */
package com.solvilia.docxreader;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashScreen extends AppCompatActivity {
    ImageView imageView;
    ImageView loading;
    ProgressBar progressBar;

    /**
     * These initial values last only until getOnlineIds overwrites each field from the stored
     * preferences, whose defaults are mostly "11". Being static, the fields keep their last values
     * for the whole process, not just this activity instance.
     */
    public static String ads_loading_flg = "1";
    public static String appopen_splash = "11";
    public static String vpn_go_splash_activity_interstitital = "11";
    public static String nativeid_start = "11";
    public static String appopen = "11";
    public static String startAdFlagOnline = "1";
    public static String nativeBtnColor = "#74a4ff";
    public static String nativeTextColor = "#ffffff";
    public static String nativeBgColor = "#000000";
    public static String ads_loading_flg_activity = "1";
    public static String language_banner = "11";
    public static String preload_intertial = "11";
    public static String docreader_banner = "11";
    public static String pubid = "11";
    public static String doclist = "11";

    /**
     * Rebuilt on every next() call, after getOnlineIds has set pubid, so the publisher id passed
     * to the builder is the cached or freshly fetched one.
     */
    private ConsentSDK consentSDK;
    boolean isLoaded = false;

    /**
     * Seconds left in the app-open countdown, rounded up in onTick and reset to zero in goToMain
     * and onFinish.
     */
    private long secondsRemaining;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Portrait lock, keep-screen-on and fullscreen are all set before any ad logic runs, so
        // the device does not sleep during the up-to-30-second wait in createTimer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before the setSize and setMargin calls that follow, which all pass fixed numeric
        // sizes and margins to HelperResizer.
        HelperResizer.getheightandwidth(this);
        imageView = findViewById(R.id.img_docx);
        loading = findViewById(R.id.loading);
        Glide.with(this).load(R.drawable.loading).into(loading);
        HelperResizer.setSize(findViewById(R.id.img_docx), 500, 600, true);
        HelperResizer.setSize(findViewById(R.id.bottombg), 1080, 212, true);
        HelperResizer.setSize(findViewById(R.id.loading), 500, 500, true);
        HelperResizer.setMargin(findViewById(R.id.loading), 0, 150, 0, 0);
        HelperResizer.setMargin(findViewById(R.id.img_docx), 0, 400, 0, 0);
        // Only starts the settings load; the navigation flow continues from its callbacks, so
        // onCreate returns before anything leaves this screen.
        getOnlineIds();
    }

    /**
     * Common exit for every branch in this class: it asks HelperResizer to load an interstitial,
     * opens StartActivity and finishes the splash.
     */
    private void navigateToStart() {
        HelperResizer.loadInterstitial(getApplicationContext());
        Intent intent = new Intent(SplashScreen.this, StartActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in StartActivity does
        // not return here and replay the flow.
        finish();
    }

    /**
     * Reads the saved settings first so they are in place even when the fetch fails or there is no
     * network. It then overlays whatever the remote list supplies and stores the merged result.
     */
    private void getOnlineIds() {
        sharedPreferences = getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        // Each getString falls back to "11", except nativeBgColor, which falls back to "#000000";
        // on a first run every field takes these defaults.
        ads_loading_flg = sharedPreferences.getString("ads_loading_flg", "11");
        ads_loading_flg_activity = sharedPreferences.getString("ads_loading_flg_activity", "11");
        language_banner = sharedPreferences.getString("language_banner", "11");
        docreader_banner = sharedPreferences.getString("docreader_banner", "11");
        startAdFlagOnline = sharedPreferences.getString("startAdFlagOnline", "11");
        preload_intertial = sharedPreferences.getString("preload_intertial", "11");
        doclist = sharedPreferences.getString("doclist", "11");
        vpn_go_splash_activity_interstitital = sharedPreferences.getString("vpn_go_splash_activity_interstitital", "11");
        nativeid_start = sharedPreferences.getString("nativeid_start", "11");
        nativeBtnColor = sharedPreferences.getString("nativeBtnColor", "11");
        nativeTextColor = sharedPreferences.getString("nativeTextColor", "11");
        nativeBgColor = sharedPreferences.getString("nativeBgColor", "#000000");
        appopen_splash = sharedPreferences.getString("appopen_splash", "11");
        appopen = sharedPreferences.getString("appopen", "11");
        pubid = sharedPreferences.getString("pubid", "11");

        // With no connected network the fetch is skipped and next() runs at once with the cached
        // values.
        if (isNetworkAvailable()) {
            try {
                OkHttpClient client = new OkHttpClient();
                String url = getResources().getString(R.string.urllink);
                Request request = new Request.Builder().url(url).build();

                // enqueue returns immediately and OkHttp runs these callbacks on a background
                // thread. That is why both callbacks post next() through runOnUiThread: it builds
                // dialogs and starts activities, which must happen on the main thread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SplashScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls no onFailure for an exception thrown here, so an error
                        // answer is handed to onFailure, which goes on with the cached values.
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("Unexpected code " + response));
                            return;
                        }

                        Headers responseHeaders = response.headers();
                        // Prints every response header as "name: value" to standard output;
                        // nothing else reads them.
                        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }
                        // Response format: key$value entries separated by '#'
                        String responseData = response.body().string().trim();
                        // For a body "appopen$abc#pubid$xyz" the split gives two entries,
                        // "appopen$abc" and "pubid$xyz", which set appopen to "abc" and pubid to
                        // "xyz". An empty body yields one empty entry, which the length check
                        // below skips.
                        String[] entries = responseData.split("#");
                        for (int i = 0; i < entries.length; i++) {
                            // The key is the trimmed text before the first '$'; keys not listed
                            // below fall through the switch and are ignored, and so is an entry
                            // with no value after a '$'.
                            String key = entries[i].split("\\$")[0].trim();
                            // String.split drops trailing empty strings, so "pubid$" splits to
                            // just ["pubid"] and is skipped. For "pubid$a$b" only "a" is used as
                            // the value and the rest is ignored.
                            if (entries[i].split("\\$").length < 2) {
                                continue;
                            }
                            // If a key appears more than once, later entries overwrite earlier
                            // ones, so the last value in the body wins.
                            switch (key) {
                                case "ads_loading_flg":
                                    ads_loading_flg = entries[i].split("\\$")[1].trim();
                                    break;
                                case "preload_intertial":
                                    preload_intertial = entries[i].split("\\$")[1].trim();
                                    break;
                                case "appopen":
                                    appopen = entries[i].split("\\$")[1].trim();
                                    break;
                                case "ads_loading_flg_activity":
                                    ads_loading_flg_activity = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_start":
                                    nativeid_start = entries[i].split("\\$")[1].trim();
                                    break;
                                case "language_banner":
                                    language_banner = entries[i].split("\\$")[1].trim();
                                    break;
                                case "docreader_banner":
                                    docreader_banner = entries[i].split("\\$")[1].trim();
                                    break;
                                case "startAdFlagOnline":
                                    startAdFlagOnline = entries[i].split("\\$")[1].trim();
                                    break;
                                case "doclist":
                                    doclist = entries[i].split("\\$")[1].trim();
                                    break;
                                case "appopen_splash":
                                    appopen_splash = entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeBtnColor":
                                    // The three color values are sent without a leading "#", which
                                    // is added here: "74a4ff" becomes "#74a4ff".
                                    nativeBtnColor = "#" + entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeTextColor":
                                    nativeTextColor = "#" + entries[i].split("\\$")[1].trim();
                                    break;
                                case "nativeBgColor":
                                    nativeBgColor = "#" + entries[i].split("\\$")[1].trim();
                                    break;
                                case "vpn_go_splash_activity_interstitital":
                                    vpn_go_splash_activity_interstitital = entries[i].split("\\$")[1].trim();
                                    break;
                                case "pubid":
                                    pubid = entries[i].split("\\$")[1].trim();
                                    break;
                            }
                        }

                        // All fifteen settings are written back, not just the ones present in the
                        // response. A key missing from the body keeps its cached value and is
                        // stored again unchanged.
                        myEdit.putString("ads_loading_flg", ads_loading_flg);
                        myEdit.putString("ads_loading_flg_activity", ads_loading_flg_activity);
                        myEdit.putString("language_banner", language_banner);
                        myEdit.putString("docreader_banner", docreader_banner);
                        myEdit.putString("startAdFlagOnline", startAdFlagOnline);
                        myEdit.putString("preload_intertial", preload_intertial);
                        myEdit.putString("doclist", doclist);
                        myEdit.putString("vpn_go_splash_activity_interstitital", vpn_go_splash_activity_interstitital);
                        myEdit.putString("nativeBtnColor", nativeBtnColor);
                        myEdit.putString("nativeTextColor", nativeTextColor);
                        myEdit.putString("nativeBgColor", nativeBgColor);
                        myEdit.putString("nativeid_start", nativeid_start);
                        myEdit.putString("appopen_splash", appopen_splash);
                        myEdit.putString("appopen", appopen);
                        myEdit.putString("pubid", pubid);
                        // commit writes synchronously on this background thread, so the
                        // preferences are saved before next() is posted.
                        myEdit.commit();
                        SplashScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Reached only if building or enqueuing the request throws, for instance when
                // Request.Builder.url rejects an invalid URL string with IllegalArgumentException.
                // This runs on the calling thread, not through runOnUiThread.
                next();
            }
        } else {
            next();
        }
    }

    /**
     * Runs once per launch, from whichever fetch path finished, and hands off to goToMain either
     * directly or after the consent callback.
     */
    void next() {
        initConsentSDK(getApplicationContext());
        // The consent check runs only when no earlier consent was recorded, a network is available
        // and ConsentSDK reports a location in the EEA. Any other combination goes straight to
        // goToMain.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())){
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isConsentGranted) {
                    // The flag is saved whatever isConsentGranted says, so the check is not
                    // repeated on later launches either way.
                    setPref();
                    // Dismisses the dialog held in the builder's static field before leaving,
                    // since this activity is about to be finished.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }
    }

    /**
     * Chooses the exit route from two settings. If appopen_splash is anything other than "11"
     * (case-insensitive), the app-open timer runs. Otherwise a
     * vpn_go_splash_activity_interstitital other than "11" leads to loadInterstitial. With both at
     * "11", it navigates at once.
     */
    public void goToMain() {
        secondsRemaining = 0;
        // Starts an app-open ad load only when none is ready, so that createTimer's ticks can find
        // one available.
        if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
        }
        Log.e("ContentValues", "goToMain: appopenSplash.equalsIgnoreCase " + appopen_splash);
        if (!appopen_splash.equalsIgnoreCase("11")) {
            createTimer(30);
        } else {
            if (!vpn_go_splash_activity_interstitital.equalsIgnoreCase("11")) {
                loadInterstitial();
            } else {
                navigateToStart();
            }
        }
    }

    /**
     * Returns false when there is no active network, as well as when the active one is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Must run after getOnlineIds has set pubid, because the builder captures the publisher id at
     * build time.
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(pubid)
                .build();
    }

    /**
     * Shares the "consentpreff" file and "isDone" key with isConsentDone; apply writes in the
     * background, but the in-memory value is updated at once.
     */
    void setPref() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor edit1 = prefs.edit();
        edit1.putBoolean("isDone", true);
        edit1.apply();
    }

    /**
     * Reads back the flag written by setPref, defaulting to false before any consent flow has
     * completed.
     */
    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return prefs.getBoolean("isDone", false);
    }

    /**
     * Polls once per second for up to the given number of seconds. It leaves early when the
     * network drops or an app-open ad becomes available. If neither happens, onFinish makes a last
     * attempt to show the ad before navigating.
     */
    private void createTimer(final long seconds) {
        final CountDownTimer countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // millisUntilFinished is rounded up to whole seconds: 28500 gives 28 + 1 =
                        // 29. The first tick, with about 30000 ms left, gives 30 or more, which
                        // fails the "< seconds" test, so the earliest exit comes on the second
                        // tick.
                        secondsRemaining = ((millisUntilFinished / 1000) + 1);
                        // Losing the network mid-wait ends the wait immediately. The timer is
                        // cancelled so onFinish does not navigate a second time.
                        if ((secondsRemaining < seconds)&&(!isNetworkAvailable())){
                            isLoaded=true;
                            MyApplication.isShowingAd = false;
                            navigateToStart();
                            this.cancel();
                        }
                        else if ((secondsRemaining < seconds) && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
                            Application application = getApplication();
                            if (!(application instanceof MyApplication)) {
                                isLoaded=true;
                                MyApplication.isShowingAd = false;
                                navigateToStart();
                                this.cancel();}
                            else{
                                ((MyApplication) application).showAdIfAvailable(SplashScreen.this,
                                        new MyApplication.OnShowAdCompleteListener() {
                                            @Override
                                            public void onShowAdComplete() {
                                                MyApplication.isShowingAd = false;
                                                isLoaded=true;
                                                navigateToStart();
                                            }
                                        });
                                // Cancelling right after the show request stops further ticks from
                                // asking to show the ad again while it is on screen.
                                this.cancel();
                            }
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Reached only if no tick exited early. Navigation happens in
                        // onShowAdComplete, so it depends on showAdIfAvailable calling that
                        // listener.
                        secondsRemaining = 0;
                        Application application = getApplication();
                        if (!(application instanceof MyApplication)) {
                            MyApplication.isShowingAd = false;
                            isLoaded = true;
                            navigateToStart();
                        }else {
                            ((MyApplication) application).showAdIfAvailable(
                                    SplashScreen.this,
                                    new MyApplication.OnShowAdCompleteListener() {
                                        @Override
                                        public void onShowAdComplete() {
                                            MyApplication.isShowingAd = false;
                                            isLoaded = true;
                                            navigateToStart();
                                        }
                                    });
                        }
                    }
                };
        countDownTimer.start();
    }

    /**
     * Uses the interstitial already held in HelperResizer when there is one. Otherwise it loads a
     * fresh one with vpn_go_splash_activity_interstitital as the ad unit id behind a blocking
     * progress dialog. Every outcome, including any exception, ends in navigateToStart.
     */
    private void loadInterstitial() {
        Log.d("ContentValues", "loadInterstitial: called");
        try {
            if (HelperResizer.interstitialAd != null && (!vpn_go_splash_activity_interstitital.equalsIgnoreCase("11"))) {
                // isShowingAd stays true while the interstitial is on screen and is cleared on
                // every dismiss or failure path.
                MyApplication.isShowingAd = true;
                HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MyApplication.isShowingAd = false;
                        HelperResizer.loadInterstitial(getApplicationContext());
                        navigateToStart();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        MyApplication.isShowingAd = false;
                        HelperResizer.loadInterstitial(getApplicationContext());
                        navigateToStart();
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the shared reference once the ad is on screen means the same
                        // interstitial object is not shown a second time.
                        HelperResizer.interstitialAd = null;
                    }
                });
                HelperResizer.interstitialAd.show(this);
            }
            else{
                if (!vpn_go_splash_activity_interstitital.equalsIgnoreCase("11")) {
                // The dialog cannot be cancelled, so the user waits until the load either succeeds
                // or fails.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage("Please Wait...");
                dialog.show();

                    // The request comes from ConsentSDK.getAdRequest, so the ad load uses the
                    // consent state gathered in next().
                    InterstitialAd.load(this, vpn_go_splash_activity_interstitital, ConsentSDK.getAdRequest(this), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    MyApplication.isShowingAd = false;
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    navigateToStart();
                                }
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    MyApplication.isShowingAd = false;
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    navigateToStart();
                                }
                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });
                            MyApplication.isShowingAd = true;
                            interstitialAd.show(SplashScreen.this);
                            // The dialog is dismissed after show is called, so it stays up until
                            // the ad is about to cover the screen.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            HelperResizer.loadInterstitial(getApplicationContext());
                            // A failed load moves on without retrying; the dialog is dismissed
                            // first so it does not linger over the finished activity.
                            navigateToStart();
                        }
                    });
                } else {
                    HelperResizer.loadInterstitial(getApplicationContext());
                    navigateToStart();
                }
            }
        } catch (Exception e) {
            // Any exception from showing or loading the interstitial falls back to the same exit
            // as a failed load.
            HelperResizer.loadInterstitial(getApplicationContext());
            navigateToStart();
        }
    }
    @Override
    public void onBackPressed() {
        return;
    }
}
