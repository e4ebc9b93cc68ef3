/*
 * Stand-in for the AppLovin SDK, which no registry serves: only what AppLovinAdapter calls. It
 * serves no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final String mSdkKey;

    private AppLovinSdk(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public String getSdkKey() {
        return mSdkKey;
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService(this);
    }
}
