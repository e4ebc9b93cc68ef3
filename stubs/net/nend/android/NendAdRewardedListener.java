/*
 * Stand-in for the nend SDK, which no registry serves: only what NendAdapter calls. It serves no
 * ads; it reports through the video listener, later on the main thread, as the SDK does.
 */
package net.nend.android;

public interface NendAdRewardedListener extends NendAdVideoListener {
    void onRewarded(NendAdVideo ad, NendAdRewardItem item);
}
