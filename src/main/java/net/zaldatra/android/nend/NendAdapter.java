package net.zaldatra.android.nend;

import android.app.Activity;

import net.nend.android.NendAdInterstitialVideo;
import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;
import net.nend.android.NendAdVideoListener;
import net.zaldatra.android.MediationAdapterBase;
import net.zaldatra.android.ZaldatraNetworkReceiver;
import net.zaldatra.android.Vlog;

import org.json.JSONException;

/**
 * Bridges one Nend video slot to the mediation base, acting as its own rewarded and video listener
 * so every Nend callback lands on this instance.
 */
public final class NendAdapter extends MediationAdapterBase implements NendAdRewardedListener, NendAdVideoListener
{
    private static final String MEDIATION_NAME = "zaldatra";
    private static final String NEND_SPOT_ID = "spotId";
    private static final String NEND_API_KEY = "apiKey";

    private Activity mActivity;
    private NendAdVideo mNendVideo;


    /**
     * Initialize and load ad.
     */
    @Override
    protected void init()
    {
        // Network unconnected.
        if (!ZaldatraNetworkReceiver.isConnect())
        {
            Vlog.w(NETWORK_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        // The activity is cached here because showAd() later passes this same reference to Nend.
        mActivity = mActivityReference.get();
        if (mActivity == null)
        {
            Vlog.w(ACTIVITY_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        int spotId;
        String apiKey;
        try
        {
            // Both keys must be present with the right types; a missing "spotId" or a non-numeric
            // one ends the load through onLoadFailed() before any Nend object is created.
            spotId = mCredentials.getInt(NEND_SPOT_ID);
            apiKey = mCredentials.getString(NEND_API_KEY);
        }
        catch (JSONException e)
        {
            Vlog.w(JSON_PARSE_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        // Only the rewarded branch can ever deliver onRewarded(); the interstitial object has no
        // reward callback to fire.
        if (isRewardVideo())
        {
            // Create reward video.
            NendAdRewardedVideo nendAdRewardedVideo = new NendAdRewardedVideo(mActivity, spotId, apiKey);
            nendAdRewardedVideo.setAdListener(this);
            mNendVideo = nendAdRewardedVideo;
        }
        else
        {
            // Create interstitial video.
            NendAdInterstitialVideo nendAdInterstitialVideo = new NendAdInterstitialVideo(mActivity, spotId, apiKey);
            nendAdInterstitialVideo.setAdListener(this);
            mNendVideo = nendAdInterstitialVideo;
        }
        // These two setters run on whichever object was built, so they sit after the branch rather
        // than being repeated inside it.
        mNendVideo.setMediationName(MEDIATION_NAME);
        mNendVideo.setUserId(mUid);

        // Load ad.
        mNendVideo.loadAd();
    }

    /**
     * Show ad.
     */
    @Override
    protected void showAd()
    {
        // Show ad.
        if (canShow())
        {
            // Without the canShow() guard a call before init() would hit a null mNendVideo; when
            // the ad is not loaded the request is dropped without any callback.
            mNendVideo.showAd(mActivity);
        }
    }

    /**
     * Whether you can show.
     *
     * @return true if can show, false otherwise.
     */
    @Override
    protected boolean canShow()
    {
        // False both before init() and after deleteAdapter(), since both leave mNendVideo null.
        return mNendVideo != null && mNendVideo.isLoaded();
    }


    /**
     * Call onPause().
     *
     * @param activity Activity.
     */
    @Override
    protected void pause(Activity activity)
    {
        // Do nothing.
    }

    /**
     * Call onStop().
     *
     * @param activity Activity.
     */
    @Override
    protected void stop(Activity activity)
    {
        // Do nothing.
    }

    /**
     * Call onDestroy().
     *
     * @param activity Activity.
     */
    @Override
    protected void destroy(Activity activity)
    {
        // Do nothing.
    }

    /**
     * Call onResume().
     *
     * @param activity Activity.
     */
    @Override
    protected void resume(Activity activity)
    {
        // Do nothing.
    }

    /**
     * Call onStart().
     *
     * @param activity Activity.
     */
    @Override
    protected void start(Activity activity)
    {
        // Do nothing.
    }


    /**
     * Delete this instance.
     */
    @Override
    protected void deleteAdapter()
    {
        // The null check lets this run more than once, and also after an init() that failed before
        // the video object was created.
        if (mNendVideo != null)
        {
            mNendVideo.releaseAd();
            mNendVideo = null;
        }
    }


    //////////////////////////////////////////////////
    ///////////// Nend listener callback /////////////
    //////////////////////////////////////////////////

    /**
     * Call reward.
     */
    @Override
    public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem item)
    {
        Vlog.d("NendAdRewardedListener : On reward get.");
        // Reward verification is driven only by this Nend callback, not by onCompleted().
        onRewardVerify();
    }

    /**
     * Call if ad load.
     */
    @Override
    public void onLoaded(NendAdVideo nendAdVideo)
    {
        Vlog.d("NendAdRewardedListener : On content ready.");
        onLoadSuccess();
    }

    /**
     * Call if ad load failure.
     */
    @Override
    public void onFailedToLoad(NendAdVideo nendAdVideo, int errorCode)
    {
        // The error code is logged only; every load failure reaches the base the same way.
        Vlog.d("NendAdRewardedListener : On request failure. \n errorCode : " + errorCode);
        onLoadFailed();
    }

    /**
     * Call if ad play failure.
     */
    @Override
    public void onFailedToPlay(NendAdVideo nendAdVideo)
    {
        Vlog.d("NendAdVideoListener : On show failure.");
        onShowFailed();
    }

    /**
     * Call if ad show.
     */
    @Override
    public void onShown(NendAdVideo nendAdVideo)
    {
        Vlog.d("NendAdVideoListener : On content show.");
        onAdStart();
    }

    /**
     * Call if ad close.
     */
    @Override
    public void onClosed(NendAdVideo nendAdVideo)
    {
        Vlog.d("NendAdVideoListener : On content dismiss.");
        onAdFinish();
    }


    /**
     * Call if video start.
     */
    @Override
    public void onStarted(NendAdVideo nendAdVideo)
    {
        // Do nothing.
    }

    /**
     * Call if video stop.
     */
    @Override
    public void onStopped(NendAdVideo nendAdVideo)
    {
        // Do nothing.
    }

    /**
     * Call if video complete; mark view completed.
     */
    @Override
    public void onCompleted(NendAdVideo nendAdVideo)
    {
        // Completion marks the view as watched but grants no reward on its own.
        setViewCompleted();
    }

    /**
     * Call if ad click; mark view completed.
     */
    @Override
    public void onAdClicked(NendAdVideo nendAdVideo)
    {
        // A click also counts as a completed view, even when the video was not watched to the end.
        setViewCompleted();
    }

    @Override
    public void onInformationClicked(NendAdVideo nendAdVideo)
    {
        // Do nothing.
    }
}
