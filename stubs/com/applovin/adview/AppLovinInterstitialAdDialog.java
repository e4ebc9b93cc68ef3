/*
 * Stand-in for the AppLovin SDK, which no registry serves: only what AppLovinAdapter calls. It
 * serves no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public interface AppLovinInterstitialAdDialog {
    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener);

    void showAndRender(AppLovinAd ad);
}
