package net.zaldatra.unity.plugin;

/**
 * Events of ZaldatraUnityAd, implemented by the Unity side.
 */
public interface ZaldatraUnityAdListener {
    /**
     * The example's reward run waits for four of these events, the load result included.
     */
    void onLoadCompleted();

    void onLoadFailed(int errorCode, String message);

    void onVideoDisplayed();

    void onVideoCompleted();

    void onShowFailed();

    void onRewardCompleted(String currencyName, int currencyAmount);
}
