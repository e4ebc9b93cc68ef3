/*
 * Stand-in for the Unity Ads SDK, which no registry serves: only what UnityAdsAdapter calls. It
 * serves no ads. Unity Ads sets the placements of a game on its service; with no such service
 * here, a game has one placement, named by the game id. It reports through the listener, later
 * on the main thread, as the SDK does.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        WAITING
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT
    }

    private static IUnityAdsListener sListener;
    /** The game of initialize, and so its one placement; null before. */
    private static String sGameId;
    private static PlacementState sState = PlacementState.NOT_AVAILABLE;

    public static boolean isInitialized() {
        return sGameId != null;
    }

    /** A game with an id initialises, and its placement waits until it is ready; an empty id fails. */
    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener listener) {
        sListener = listener;
        if (!gameId.isEmpty()) {
            sGameId = gameId;
            sState = PlacementState.WAITING;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gameId.isEmpty()) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No game id.");
                } else {
                    sState = PlacementState.READY;
                    listener.onUnityAdsReady(gameId);
                }
            }
        });
    }

    public static PlacementState getPlacementState(String placementId) {
        return placementId.equals(sGameId) ? sState : PlacementState.NOT_AVAILABLE;
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    /** Plays the placement's ad to its end; the placement is ready again when it finishes. */
    public static void show(Activity activity, final String placementId) {
        sState = PlacementState.WAITING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sListener.onUnityAdsStart(placementId);
                sState = PlacementState.READY;
                sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
