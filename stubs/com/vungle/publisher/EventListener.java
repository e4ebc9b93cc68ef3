/*
 * Stand-in for the Vungle SDK, which no registry serves: only what VungleAdapter calls. It serves
 * no ads; it reports through the event listeners, later on the main thread, as the SDK does.
 */
package com.vungle.publisher;

public interface EventListener {
    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);
}
