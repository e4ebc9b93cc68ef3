/*
 * Stand-in for the AppLovin SDK, which no registry serves: only what AppLovinAdapter calls. It
 * serves no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
