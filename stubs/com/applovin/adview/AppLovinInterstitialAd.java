/*
 * Stand-in for the AppLovin SDK, which no registry serves: only what AppLovinAdapter calls. It
 * serves no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener mDisplayListener;
            private AppLovinAdVideoPlaybackListener mVideoListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                mDisplayListener = listener;
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
                mVideoListener = listener;
            }

            /** Plays the ad to its end: displayed, played through, hidden. */
            @Override
            public void showAndRender(final AppLovinAd ad) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mDisplayListener.adDisplayed(ad);
                        mVideoListener.videoPlaybackBegan(ad);
                        // The stub always reports 100 percent and fully watched, while the real
                        // SDK reports how much was actually seen.
                        mVideoListener.videoPlaybackEnded(ad, 100, true);
                        mDisplayListener.adHidden(ad);
                    }
                });
            }
        };
    }
}
