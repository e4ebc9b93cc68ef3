/*
 * Stand-in for the Vungle SDK, which no registry serves: only what VungleAdapter calls. It serves
 * no ads; it reports through the event listeners, later on the main thread, as the SDK does.
 */
package com.vungle.publisher;

public class AdConfig {
    /** The stand-in plays every ad to its end, incentivized or not. */
    public void setIncentivized(boolean incentivized) {}
}
