/*
 * Stand-in for the nend SDK, which no registry serves: only what NendAdapter calls. It serves no
 * ads; it reports through the video listener, later on the main thread, as the SDK does.
 */
package net.nend.android;

public interface NendAdVideoListener {
    void onLoaded(NendAdVideo ad);

    void onFailedToLoad(NendAdVideo ad, int errorCode);

    void onFailedToPlay(NendAdVideo ad);

    void onShown(NendAdVideo ad);

    void onClosed(NendAdVideo ad);

    void onStarted(NendAdVideo ad);

    void onStopped(NendAdVideo ad);

    void onCompleted(NendAdVideo ad);

    void onAdClicked(NendAdVideo ad);

    void onInformationClicked(NendAdVideo ad);
}
