/*
 * Stand-in for the Vungle SDK, which no registry serves: only what VungleAdapter calls. It serves
 * no ads; it reports through the event listeners, later on the main thread, as the SDK does.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static final VunglePub sInstance = new VunglePub();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EventListener[] mListeners = {};
    private boolean mPlayable;

    public static VunglePub getInstance() {
        return sInstance;
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    /** An ad becomes playable unless the application id is empty. */
    public void init(Context context, final String appId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayable = !appId.isEmpty();
                for (EventListener listener : mListeners) listener.onAdPlayableChanged(mPlayable);
            }
        });
    }

    public void setEventListeners(EventListener... listeners) {
        mListeners = listeners;
    }

    public void playAd() {
        playAd(new AdConfig());
    }

    /** Plays the ad to its end; the next one is playable again when it ends. */
    public void playAd(AdConfig config) {
        mPlayable = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : mListeners) listener.onAdStart();
                mPlayable = true;
                for (EventListener listener : mListeners) listener.onAdEnd(true, false);
            }
        });
    }

    /**
     * Empty here, unlike the SDK, which follows the activity's lifecycle through these calls.
     */
    public void onPause() {}

    public void onResume() {}
}
