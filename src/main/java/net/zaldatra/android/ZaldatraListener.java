package net.zaldatra.android;

/**
 * Events of one Zaldatra instance, implemented by the app.
 */
public interface ZaldatraListener {
    void onLoadCompleted();

    /**
     * The tests expect 601 with the server's message for a unit with no fill.
     */
    void onLoadFailed(int errorCode, String message);

    void onAdShow();

    void onAdFinish();

    void onShowFailed();

    /**
     * Rewarded units only; the tests record it between onAdShow and onAdFinish.
     */
    void onRewardVerify(String currencyName, int currencyAmount);
}
