/*
 * Stand-in for the AppLovin SDK, which no registry serves: only what AppLovinAdapter calls. It
 * serves no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private final String mZoneId;
    private final AppLovinSdk mSdk;
    private AppLovinAd mAd;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        mZoneId = zoneId;
        mSdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        mSdk.getAdService().loadNextAdForZoneId(mZoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                mAd = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return mAd != null;
    }

    /** Plays the preloaded ad to its end and verifies the reward; it is then used up. */
    public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener videoListener, final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd ad = mAd;
        mAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(ad);
                videoListener.videoPlaybackBegan(ad);
                // The stub always reports a full view with a verified reward. The real SDK can
                // instead report a decline, a rejection or a partial view.
                videoListener.videoPlaybackEnded(ad, 100, true);
                rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                displayListener.adHidden(ad);
            }
        });
    }
}
