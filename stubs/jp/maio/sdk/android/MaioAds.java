/*
 * Stand-in for the maio SDK, which no registry serves: only what MaioAdapter and
 * MaioListenerDispatcher call. It serves no ads. maio sets the zones of a media on its service;
 * with no such service here, a media has one zone, named by the media id. It reports through
 * the listener, later on the main thread, as the SDK does.
 */
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MaioAds {
    /** The length in seconds of the stand-in's video. */
    private static final int DURATION = 30;

    private static MaioAdsListener sListener;
    private static String sZoneId;
    private static boolean sCanShow;

    /**
     * Ignored here; maio serves test ads when this is true.
     */
    public static void setAdTestMode(boolean adTestMode) {}

    /** A media with an id initialises, and its one zone can show; an empty id fails. */
    public static void init(Activity activity, final String mediaId, final MaioAdsListener listener) {
        sListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mediaId.isEmpty()) {
                    listener.onFailed(FailNotificationReason.RESPONSE, mediaId);
                    return;
                }
                sZoneId = mediaId;
                sCanShow = true;
                listener.onInitialized();
                listener.onChangedCanShow(mediaId, true);
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return sCanShow && zoneId.equals(sZoneId);
    }

    /** Plays the zone's ad to its end; the next one can show again when it closes. */
    public static void show(final String zoneId) {
        sCanShow = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sListener.onOpenAd(zoneId);
                sListener.onFinishedAd(DURATION, false, DURATION, zoneId);
                sCanShow = true;
                sListener.onClosedAd(zoneId);
            }
        });
    }
}
