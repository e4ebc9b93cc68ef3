/*
 * Stand-in for the Chartboost SDK, which no registry serves: only what ChartboostAdapter calls. It
 * serves no ads; it reports through the delegate, later on the main thread, as the SDK does.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class Chartboost {
    /** The reward of one completed rewarded video. */
    private static final int REWARD = 1;

    private static String sAppId;
    private static String sAppSignature;
    private static ChartboostDelegate sDelegate;
    private static boolean sHasInterstitial;
    private static boolean sHasRewardedVideo;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
        sAppSignature = appSignature;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void setLoggingLevel(CBLogging.Level level) {}

    /**
     * These lifecycle calls are empty in this stub, while the real SDK uses them to follow the
     * activity.
     */
    public static void onCreate(Activity activity) {}

    public static void onStart(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}

    /** An ad caches unless the app id or its signature is empty. */
    private static boolean started() {
        return sAppId != null && !sAppId.isEmpty() && sAppSignature != null && !sAppSignature.isEmpty();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void cacheInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (started()) {
                    sHasInterstitial = true;
                    sDelegate.didCacheInterstitial(location);
                } else {
                    sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNAL);
                }
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (started()) {
                    sHasRewardedVideo = true;
                    sDelegate.didCacheRewardedVideo(location);
                } else {
                    sDelegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.INTERNAL);
                }
            }
        });
    }

    /**
     * The location is ignored here and one flag serves every location, while the real SDK caches
     * per location.
     */
    public static boolean hasInterstitial(String location) {
        return sHasInterstitial;
    }

    public static boolean hasRewardedVideo(String location) {
        return sHasRewardedVideo;
    }

    /** Shows the cached interstitial; the next one is cached again when it closes. */
    public static void showInterstitial(final String location) {
        sHasInterstitial = false;
        post(new Runnable() {
            @Override
            public void run() {
                sDelegate.didDisplayInterstitial(location);
                sHasInterstitial = true;
                sDelegate.didCloseInterstitial(location);
            }
        });
    }

    /** Plays the cached rewarded video to its end; the next one is cached again when it closes. */
    public static void showRewardedVideo(final String location) {
        sHasRewardedVideo = false;
        post(new Runnable() {
            @Override
            public void run() {
                sDelegate.didDisplayRewardedVideo(location);
                sDelegate.didCompleteRewardedVideo(location, REWARD);
                sHasRewardedVideo = true;
                sDelegate.didCloseRewardedVideo(location);
            }
        });
    }
}
