/*
 * Stand-in for the nend SDK, which no registry serves: only what NendAdapter calls. It serves no
 * ads; it reports through the video listener, later on the main thread, as the SDK does.
 */
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NendAdVideo {
    /** The error code of a request that names no spot id or API key. */
    private static final int INVALID_REQUEST = 400;

    private final int mSpotId;
    private final String mApiKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    NendAdVideoListener mListener;
    private boolean mLoaded;

    NendAdVideo(Context context, int spotId, String apiKey) {
        mSpotId = spotId;
        mApiKey = apiKey;
    }

    public void setMediationName(String mediationName) {}

    public void setUserId(String userId) {}

    /** An ad fills unless the spot id is 0 or the API key is empty. */
    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSpotId == 0 || mApiKey.isEmpty()) {
                    mListener.onFailedToLoad(NendAdVideo.this, INVALID_REQUEST);
                } else {
                    mLoaded = true;
                    mListener.onLoaded(NendAdVideo.this);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Plays the loaded ad to its end; it is then used up. */
    public void showAd(Activity activity) {
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onShown(NendAdVideo.this);
                mListener.onStarted(NendAdVideo.this);
                mListener.onCompleted(NendAdVideo.this);
                onPlayedThrough();
                mListener.onClosed(NendAdVideo.this);
            }
        });
    }

    /** What a video played to its end adds to the listener's events. */
    void onPlayedThrough() {}

    public void releaseAd() {
        mLoaded = false;
    }
}
