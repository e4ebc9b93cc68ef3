/*
 * Stand-in for the Unity Ads SDK, which no registry serves: only what UnityAdsAdapter calls. It
 * serves no ads. Unity Ads sets the placements of a game on its service; with no such service
 * here, a game has one placement, named by the game id. It reports through the listener, later
 * on the main thread, as the SDK does.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
