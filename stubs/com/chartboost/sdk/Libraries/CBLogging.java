/*
 * Stand-in for the Chartboost SDK, which no registry serves: only what ChartboostAdapter calls. It
 * serves no ads; it reports through the delegate, later on the main thread, as the SDK does.
 */
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        NONE
    }
}
