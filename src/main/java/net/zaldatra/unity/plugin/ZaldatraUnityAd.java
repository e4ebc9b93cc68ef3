/*
 * Builds one Zaldatra ad for a placement id and forwards its events to a Unity-side listener. The
 * constructor registers the forwarding listener right after creating the instance, and every
 * public method then delegates to that instance. Showing and the mediation test are posted to the
 * given activity's UI thread, while loading, readiness, auto-reload, user id and lifecycle calls
 * run on the caller's thread. Release detaches the listener before stopping and destroying.
 */
package net.zaldatra.unity.plugin;

import android.app.Activity;

import net.zaldatra.android.Zaldatra;
import net.zaldatra.android.ZaldatraListener;

/**
 * Wraps one Zaldatra instance for the Unity bridge, passing its listener events on to a
 * ZaldatraUnityAdListener under the names the Unity side uses.
 */
class ZaldatraUnityAd {
    /**
     * Assigned only in the constructor, so every later call acts on the same instance.
     */
    private Zaldatra mZaldatra;

    public ZaldatraUnityAd(String placementId, Activity activity, final ZaldatraUnityAdListener callback) {
        // The listener is attached only after initWithId returns, so the callback cannot receive
        // events raised during that call.
        mZaldatra = Zaldatra.initWithId(placementId, activity);

        setCallback(callback);
    }

    public void loadZaldatraAd() {
        mZaldatra.loadAd();
    }

    public void showZaldatraAd(final Activity activity) {
        // showAd is handed to the activity's UI thread, so it may run after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mZaldatra.showAd();
            }
        });
    }

    public void testMode(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mZaldatra.startMediationTest(activity);
            }
        });
    }

    public void setAutoReload(boolean shouldAutoReload) {
        mZaldatra.setAutoReload(shouldAutoReload);
    }

    public boolean isReady() {
        return mZaldatra.isReady();
    }

    public void setUserId (String userId) {
        mZaldatra.setUserId(userId);
    }

    public void release(Activity activity) {
        // Detaching first cuts the Unity callback off before stop and destroy run.
        mZaldatra.removeListener();
        mZaldatra.stop(activity);
        mZaldatra.destroy(activity);
    }

    public void resume(Activity activity) {
        mZaldatra.resume(activity);
    }

    public void pause(Activity activity) {
        mZaldatra.pause(activity);
    }

    /**
     * onAdShow, onAdFinish and onRewardVerify are renamed to onVideoDisplayed, onVideoCompleted
     * and onRewardCompleted. The load and show-failure events keep their names and arguments.
     */
    private void setCallback(final ZaldatraUnityAdListener callback) {
        mZaldatra.setListener(new ZaldatraListener() {
            @Override
            public void onLoadCompleted() {
                callback.onLoadCompleted();
            }

            @Override
            public void onLoadFailed(int errorCode, String message) {
                callback.onLoadFailed(errorCode, message);
            }

            @Override
            public void onAdShow() {
                callback.onVideoDisplayed();
            }

            @Override
            public void onAdFinish() {
                callback.onVideoCompleted();
            }

            @Override
            public void onShowFailed() {
                callback.onShowFailed();
            }

            @Override
            public void onRewardVerify(String name, int amount) {
                callback.onRewardCompleted(name, amount);
            }
        });
    }
}
