/*
 * Stand-in for the nend SDK, which no registry serves: only what NendAdapter calls. It serves no
 * ads; it reports through the video listener, later on the main thread, as the SDK does.
 */
package net.nend.android;

import android.content.Context;

public class NendAdRewardedVideo extends NendAdVideo {
    private NendAdRewardedListener mRewardedListener;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        super(context, spotId, apiKey);
    }

    public void setAdListener(NendAdRewardedListener listener) {
        mListener = listener;
        mRewardedListener = listener;
    }

    @Override
    void onPlayedThrough() {
        mRewardedListener.onRewarded(this, new NendAdRewardItem());
    }
}
