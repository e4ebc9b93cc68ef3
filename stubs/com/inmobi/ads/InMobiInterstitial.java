/*
 * Stand-in for the InMobi SDK, which no registry serves: only what InMobiAdapter calls. It serves
 * no ads; it reports through the interstitial listener, later on the main thread, as the SDK does.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final long mPlacementId;
    private final InterstitialAdListener2 mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    /** An ad fills unless the SDK has no account id or the placement id is 0. */
    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!InMobiSdk.isSDKInitialized() || mPlacementId == 0) {
                    mListener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "No account id or placement id."));
                } else {
                    mReady = true;
                    mListener.onAdReceived(InMobiInterstitial.this);
                    mListener.onAdLoadSucceeded(InMobiInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /** Plays the ad to its end and completes its reward action; it is then used up. */
    public void show() {
        mReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdWillDisplay(InMobiInterstitial.this);
                mListener.onAdDisplayed(InMobiInterstitial.this);
                mListener.onAdRewardActionCompleted(InMobiInterstitial.this, new HashMap<Object, Object>());
                mListener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
