/*
 * Stand-in for the Tapjoy SDK, which no registry serves: only what TapjoyAdapter calls. It serves
 * no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TJPlacementVideoListener mVideoListener;
    private boolean mContentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public void setMediationName(String mediationName) {}

    public void setAdapterVersion(String adapterVersion) {}

    public void setVideoListener(TJPlacementVideoListener listener) {
        mVideoListener = listener;
    }

    /** Content fills unless the placement name is empty. */
    public void requestContent() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mName.isEmpty()) {
                    mListener.onRequestFailure(TJPlacement.this, new TJError("No placement name."));
                    return;
                }
                mContentReady = true;
                mListener.onRequestSuccess(TJPlacement.this);
                mListener.onContentReady(TJPlacement.this);
            }
        });
    }

    public boolean isContentAvailable() {
        return mContentReady;
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    /** Plays the content's video to its end; it is then used up. */
    public void showContent() {
        mContentReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onContentShow(TJPlacement.this);
                if (mVideoListener != null) {
                    mVideoListener.onVideoStart(TJPlacement.this);
                    mVideoListener.onVideoComplete(TJPlacement.this);
                }
                mListener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
