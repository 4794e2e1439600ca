/*
 * Robolectric checks of the splash screen, which fetches a config over HTTP, caches it in the
 * "bdcPref" preferences and static fields, and may wait for ads or a consent dialog. In every case
 * tested it ends by starting StartActivity and finishing. The helpers start a local HTTP server or
 * cut the network, then pump the main looper until the splash finishes. Each test sets up the
 * preferences, server and connectivity before launch and then checks what was cached.
 */
package com.solvilia.docxreader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file where the splash stores each config value under its key.
     */
    private final SharedPreferences adPrefs = app.getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
    private HttpServer server;

    @After
    public void tearDown() {
        // server is set only by serve, so tests that never call it skip the stop.
        if (server != null) {
            server.stop(0);
        }
        // The EEA flag is static and is cleared after each test, so the consent dialog appears
        // only where a test asks for it.
        ConsentSDK.withinEeaForTests = false;
    }

    /** Answers every request on the port that urllink names. */
    private void serve(int code, String body) throws IOException {
        // Binding localhost:8765 fails if the port is busy; stopping the server in tearDown frees
        // it for the next test.
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    private void goOffline() {
        // A null active network makes the app's connectivity check see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper while OkHttp answers on its own thread. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 passes of 25 ms, about 10 s; it returns without failing when time runs out,
        // so callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling the main looper runs callbacks posted from other threads, such as the
            // response handler and the next activity start.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static SplashScreen launch() {
        // setup drives create, start and resume, so work started in onCreate is already running on
        // return.
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    private static void assertOpensStart(SplashScreen splash) throws InterruptedException {
        // The splash is expected to finish and to have started StartActivity as its next activity.
        waitUntil(splash::isFinishing);
        assertTrue(splash.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherStartsSplashWhichLoadsTheStandInConfigAndOpensTheList() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher intent must point at the splash.
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        // The stand-in config server, started as README.md says (or the one already running).
        Process configServer = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1",
                "--directory", "stubs").inheritIO().start();
        try {
            // Polls the port up to 200 times, 25 ms apart (about 5 s), until the python3 server
            // accepts a connection.
            for (int i = 0; i < 200; i++) {
                try (Socket socket = new Socket("localhost", 8765)) {
                    break;
                } catch (IOException notYet) {
                    Thread.sleep(25);
                }
            }
            assertOpensStart(launch());
        } finally {
            // The server process is stopped even when the launch check fails, so the port is
            // released.
            configServer.destroy();
            configServer.waitFor();
        }
        // This value is expected to come from the file served out of the stubs directory.
        assertEquals("#74a4ff", adPrefs.getString("nativeBtnColor", null));
    }

    @Test
    public void answerIsParsedAndMergedWithTheCache() throws Exception {
        adPrefs.edit().putString("pubid", "cached-pub").commit();
        // Entries are key$value separated by '#'. doclist gets abc as it is, nativeBgColor is
        // stored with a leading '#', and an unknown key like zzz is dropped. appopen with an empty
        // value is stored as "11", and pubid with no '$' leaves the cached value in place.
        serve(200, "doclist$abc#nativeBgColor$112233#appopen_splash$11#zzz$1#appopen$#pubid\n");
        assertOpensStart(launch());
        assertEquals("abc", adPrefs.getString("doclist", null));
        assertEquals("#112233", adPrefs.getString("nativeBgColor", null));
        assertEquals("cached-pub", adPrefs.getString("pubid", null));
        assertEquals("11", adPrefs.getString("appopen", null));
        assertFalse(adPrefs.contains("zzz"));
    }

    @Test
    public void offlineUsesTheCacheAndGoesStraightOn() throws Exception {
        adPrefs.edit().putString("doclist", "cached-unit").commit();
        goOffline();
        SplashScreen splash = launch();
        // Offline, the splash finishes during launch itself, before any looper idling, and
        // SplashScreen.doclist already holds the cached unit.
        assertTrue(splash.isFinishing());
        assertEquals("cached-unit", SplashScreen.doclist);
        assertOpensStart(splash);
    }

    @Test
    public void serverErrorOrNoServerStillOpensTheList() throws Exception {
        // The first launch has no server listening at all and the second gets a 500 with an empty
        // body; both still reach the list.
        assertOpensStart(launch());
        serve(500, "");
        assertOpensStart(launch());
    }

    @Test
    public void appOpenWaitEndsWithTheTimerAndBackIsIgnored() throws Exception {
        // A cached app-open unit makes the splash wait for that ad.
        adPrefs.edit().putString("appopen_splash", "unit").commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        goOffline();
        SplashScreen splash = launch();
        // Back online: the stand-in serves no app-open ad, so the whole 30 s are waited.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // Back during the wait is ignored: the splash does not finish.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        // Two more seconds take the wait past its 30 s limit, so it ends and the list opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertOpensStart(splash);

        // Offline the wait ends at the second tick, about one second in.
        goOffline();
        splash = launch();
        // Right after launch the splash is still waiting, so the early end comes from the timer's
        // checks, not from launch.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertOpensStart(splash);
    }

    @Test
    public void interstitialWaitDialogClosesWhenNoAdLoads() throws Exception {
        // This key holds the splash interstitial unit; with a unit set, the splash shows a
        // ProgressDialog while it tries to load.
        adPrefs.edit().putString("vpn_go_splash_activity_interstitital", "unit").commit();
        goOffline();
        SplashScreen splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        // Offline no ad loads, so the dialog is already closed once the looper is idle, and the
        // list still opens.
        assertFalse(wait.isShowing());
        assertOpensStart(splash);
    }

    @Test
    public void consentIsAskedOnceInTheEea() throws Exception {
        // Makes the consent library treat the device as in the EEA, so the dialog appears.
        ConsentSDK.withinEeaForTests = true;
        SplashScreen splash = launch();
        // The dialog appears after an asynchronous step, so the looper is pumped until it exists.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(splash.isFinishing());
        // Declining still lets the splash go on, and the answer is recorded as done in
        // "consentpreff".
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertOpensStart(splash);
        assertTrue(app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));

        // reset clears the last dialog, so the null check below sees only the second launch, which
        // asks nothing once isDone is stored.
        ShadowAlertDialog.reset();
        assertOpensStart(launch());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
