/*
 * Stand-in for the InMobi SDK, which no registry serves: only what InMobiAdapter calls. It serves
 * no ads; it reports through the interstitial listener, later on the main thread, as the SDK does.
 */
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    public enum LogLevel {
        NONE
    }

    private static String sAccountId;

    public static void init(Context context, String accountId) {
        sAccountId = accountId;
    }

    /** True once init was given an account id. */
    public static boolean isSDKInitialized() {
        return sAccountId != null && !sAccountId.isEmpty();
    }

    /**
     * Ignored here; the SDK sets its log level.
     */
    public static void setLogLevel(LogLevel level) {}
}
