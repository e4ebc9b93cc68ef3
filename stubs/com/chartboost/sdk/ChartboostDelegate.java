/*
 * Stand-in for the Chartboost SDK, which no registry serves: only what ChartboostAdapter calls. It
 * serves no ads; it reports through the delegate, later on the main thread, as the SDK does.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {}

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}

    public void didDisplayInterstitial(String location) {}

    public void didCloseInterstitial(String location) {}

    public void didCacheRewardedVideo(String location) {}

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}

    public void didDisplayRewardedVideo(String location) {}

    public void didCompleteRewardedVideo(String location, int reward) {}

    public void didCloseRewardedVideo(String location) {}
}
