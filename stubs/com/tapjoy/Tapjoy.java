/*
 * Stand-in for the Tapjoy SDK, which no registry serves: only what TapjoyAdapter calls. It serves
 * no ads; it reports through the SDK's listeners, later on the main thread, as the SDK does.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    private static boolean sConnected;

    public static boolean isConnected() {
        return sConnected;
    }

    /** Connects unless the SDK key is empty. */
    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdkKey.isEmpty()) {
                    listener.onConnectFailure();
                } else {
                    sConnected = true;
                    listener.onConnectSuccess();
                }
            }
        });
    }

    /**
     * Ignored here, unlike Tapjoy, which turns on its debug logging.
     */
    public static void setDebugEnabled(boolean enable) {}

    public static void setActivity(Activity activity) {}

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void onActivityStart(Activity activity) {}

    public static void onActivityStop(Activity activity) {}
}
