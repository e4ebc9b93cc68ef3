/*
 * Drives one full ad cycle through the public Zaldatra API for the interstitial and reward units,
 * then the same cycle for the reward unit through ZaldatraUnityAd, and prints every listener
 * callback. All cycles share one counter, mEvents. print raises it, each cycle resets it before
 * its load, and waitFor polls it while idling the main looper so that callbacks posted there can
 * run. Each cycle loads, waits for the first event, shows only if the ad is ready, waits for the
 * show events, then waits for three tracking records on the server before it releases the ad. The
 * server is started before any ad is made and stopped after the last release.
 */
package net.zaldatra.unity.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import net.zaldatra.android.Zaldatra;
import net.zaldatra.android.ZaldatraListener;
import net.zaldatra.server.ZaldatraServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example, run by mvn -q test -Pexample. Robolectric is the Android host here: this does an
 * app's part, then Unity's part, against the stand-in Zaldatra server with the sample units of
 * stubs/units, and prints each event.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaldatraExample {
    /**
     * The number of lines printed since the last reset; only the waitFor condition reads it.
     */
    private int mEvents;

    private void print(String line) {
        System.out.println(line);
        mEvents++;
    }

    /** Runs the main looper, as a device does, until the given number of events has come. */
    private void waitFor(final int events) throws Exception {
        waitUntil(() -> mEvents >= events);
    }

    /**
     * Checks the condition before each round, idles the main looper so that posted callbacks run,
     * and sleeps 5 ms so that background threads can progress; after 30 s it simply returns
     * without failing, so the run goes on even if an event never came.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void run() throws Exception {
        // Serves the unit files of stubs/units on ZaldatraServer.PORT; it must be started before
        // the first loadAd.
        final ZaldatraServer server = new ZaldatraServer(new File("stubs/units"), ZaldatraServer.PORT);
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A connected network, as a device has.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes no type name, so the name is set by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Makes the activity's ConnectivityManager report this connected Wi-Fi network as the
        // active one.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        // The app's part.
        for (final String unit : new String[] {"interstitial", "reward"}) {
            Zaldatra zaldatra = Zaldatra.initWithId(unit, activity);
            zaldatra.setListener(new ZaldatraListener() {
                public void onLoadCompleted() { print("[app] " + unit + ": onLoadCompleted"); }
                public void onLoadFailed(int errorCode, String message) {
                    print("[app] " + unit + ": onLoadFailed " + errorCode + " " + message);
                }
                public void onAdShow() { print("[app] " + unit + ": onAdShow"); }
                public void onAdFinish() { print("[app] " + unit + ": onAdFinish"); }
                public void onShowFailed() { print("[app] " + unit + ": onShowFailed"); }
                public void onRewardVerify(String currencyName, int currencyAmount) {
                    print("[app] " + unit + ": onRewardVerify " + currencyName + " " + currencyAmount);
                }
            });
            zaldatra.setUserId("example-user");
            zaldatra.setAutoReload(false);
            // The counter and the server's tracking list are cleared before each load, so the
            // waits below count only this unit's events and records.
            mEvents = 0;
            server.tracking().clear();
            zaldatra.loadAd();
            // The first event is the load result, either onLoadCompleted or onLoadFailed; the show
            // is tried only if the ad is then ready.
            waitFor(1);
            if (zaldatra.isReady()) {
                zaldatra.showAd();
                // The load event counts too: an interstitial ends at 3 (load, onAdShow,
                // onAdFinish) and a reward ends at 4, with onRewardVerify in between.
                waitFor(unit.equals("reward") ? 4 : 3);
            }
            // If the load failed or the ad was not ready, fewer records may arrive, and this wait
            // then ends only at the 30 s limit.
            waitUntil(() -> server.tracking().size() >= 3);
            zaldatra.release();
        }

        // Unity's part: ZaldatraUnityAd as Unity creates it.
        ZaldatraUnityAd ad = new ZaldatraUnityAd("reward", activity, new ZaldatraUnityAdListener() {
            public void onLoadCompleted() { print("[unity] onLoadCompleted"); }
            public void onLoadFailed(int errorCode, String message) { print("[unity] onLoadFailed " + errorCode + " " + message); }
            public void onVideoDisplayed() { print("[unity] onVideoDisplayed"); }
            public void onVideoCompleted() { print("[unity] onVideoCompleted"); }
            public void onShowFailed() { print("[unity] onShowFailed"); }
            public void onRewardCompleted(String currencyName, int currencyAmount) {
                print("[unity] onRewardCompleted " + currencyName + " " + currencyAmount);
            }
        });
        ad.setUserId("unity-player");
        ad.setAutoReload(false);
        mEvents = 0;
        server.tracking().clear();
        ad.loadZaldatraAd();
        waitFor(1);
        if (ad.isReady()) {
            ad.showZaldatraAd(activity);
            // As with the app's reward unit, 4 means the load event plus displayed, completed and
            // reward.
            waitFor(4);
        }
        waitUntil(() -> server.tracking().size() >= 3);
        // The Unity side releases with the activity, where the app side calls release() with no
        // argument.
        ad.release(activity);
        // The server is stopped only after the final tracking wait, so every request of both parts
        // has been served.
        server.stop();
    }
}
