/*
 * Stand-in for the AppLovin SDK, which no registry serves: only what AppLovinAdapter calls. It
 * serves no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /** The error code of a request that names no SDK key or zone. */
    private static final int INVALID_REQUEST = -900;

    private final AppLovinSdk mSdk;

    AppLovinAdService(AppLovinSdk sdk) {
        mSdk = sdk;
    }

    /** An ad fills unless the SDK key or the zone id is empty. */
    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSdk.getSdkKey().isEmpty() || zoneId.isEmpty()) {
                    listener.failedToReceiveAd(INVALID_REQUEST);
                } else {
                    // The real service fetches this ad from a server.
                    listener.adReceived(new AppLovinAd() {
                    });
                }
            }
        });
    }
}
