/*
 * Connects Unity Ads to the mediation base class. Unity Ads names each event only by a placement
 * ID, so every instance adds itself to the static sAdapterList in its constructor and removes
 * itself in deleteAdapter. The listener's callbacks fan out across that list and pick adapters by
 * mIsLoading or mIsShowing together with a matching mPlacementId. init reads the credentials
 * first. Offline, it reports whatever the SDK already has ready. Otherwise it either initializes
 * the SDK and waits for onUnityAdsReady, or, if the SDK is already initialized, polls the
 * placement state once a second on the main looper. showAd sets mIsShowing before calling show, so
 * that the start, finish and error events can find this adapter.
 */
package net.zaldatra.android.unityads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zaldatra.android.MediationAdapterBase;
import net.zaldatra.android.ZaldatraNetworkReceiver;
import net.zaldatra.android.Vlog;

import org.json.JSONException;

public final class UnityAdsAdapter extends MediationAdapterBase
{
    /**
     * Credential keys; the zone entry becomes mPlacementId, which every callback match compares
     * against.
     */
    private static final String UNITY_ADS_GAME_ID = "gameId";
    private static final String UNITY_ADS_ZONE_ID = "sourceZoneId";

    private Activity mActivity;
    private String mPlacementId;
    /**
     * True only while this adapter waits for the outcome of the SDK initialize it started; cleared
     * when loadCompleted or loadFailed handles it.
     */
    private boolean mIsLoading = false;
    /**
     * Set by showAd and cleared by a finish or an error; gates start, completion and finish
     * dispatch for this adapter.
     */
    private boolean mIsShowing = false;
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Shared by all instances; it grows with each constructor call and shrinks only in
     * deleteAdapter.
     */
    private static List<UnityAdsAdapter> sAdapterList = new ArrayList<>();


    /**
     * Constructor.
     */
    public UnityAdsAdapter()
    {
        super();

        // Registering here lets this instance receive fanned-out events from whichever adapter's
        // listener the SDK was initialized with.
        sAdapterList.add(this);
    }

    /**
     * Initialize and load ad.
     */
    @Override
    protected void init()
    {
        // Credentials are parsed before the network check so that the offline branch can still
        // call canShow with mPlacementId.
        String gameId;
        try
        {
            gameId = mCredentials.getString(UNITY_ADS_GAME_ID);
            mPlacementId = mCredentials.getString(UNITY_ADS_ZONE_ID);
        }
        catch (JSONException e)
        {
            Vlog.w(JSON_PARSE_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        // Network unconnected.
        if (!ZaldatraNetworkReceiver.isConnect())
        {
            // Check can show.
            if (canShow())
            {
                // Offline, an ad the SDK already holds as ready for this placement still counts as
                // a load success.
                onLoadSuccess();
            }
            else
            {
                Vlog.w(NETWORK_ERROR_MESSAGE);
                onLoadFailed();
            }
            return;
        }

        mActivity = mActivityReference.get();
        if (mActivity == null)
        {
            Vlog.w(ACTIVITY_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        // Only the first initialization uses this instance's mUnityAdsListener; later adapters
        // rely on it and on sAdapterList to receive events.
        if (!UnityAds.isInitialized())
        {
            // Initialize.
            UnityAds.initialize(mActivity, gameId, mUnityAdsListener);
            // Lets loadCompleted or loadFailed pick this adapter out of the shared list.
            mIsLoading = true;
        }
        else
        {
            // Check ad state.
            mHandler = new Handler(Looper.getMainLooper());
            // Polls until the placement leaves WAITING, with no limit on the number of retries.
            mRunnable = new Runnable() {
                @Override
                public void run()
                {
                    // Check can show.
                    UnityAds.PlacementState state = UnityAds.getPlacementState(mPlacementId);
                    Vlog.d("zaldatra-UnityAds placement state: " + state.name());
                    // For example, WAITING, then WAITING, then READY runs at 0, 1000 and 2000 ms,
                    // reporting success on the third run; any other state fails at once.
                    switch (state)
                    {
                        case READY:
                            onLoadSuccess();
                            break;

                        case WAITING:
                            // Loop for check.
                            mHandler.postDelayed(this, 1000L);
                            break;

                        default:
                            onLoadFailed();
                            break;
                    }
                }
            };
            mHandler.post(mRunnable);
        }
    }

    /**
     * Show ad.
     */
    @Override
    protected void showAd()
    {
        // Set before show() so that the start and finish events, matched on this flag, reach this
        // adapter. The activity is the one resume() last gave, also after an offline init.
        mIsShowing = true;
        // The activity comes from the weak reference that resume refreshes, not from mActivity.
        UnityAds.show(mActivityReference.get(), mPlacementId);
    }

    /**
     * Whether you can show.
     *
     * @return true if can show, false otherwise.
     */
    @Override
    protected boolean canShow()
    {
        // Asks the SDK directly, so it works without init having reached the network or activity
        // checks.
        return UnityAds.isReady(mPlacementId);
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
        // Refresh activity reference.
        mActivityReference = new WeakReference<Activity>(activity);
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
        if (mHandler != null)
        {
            // Cancels any pending poll, so a deleted adapter gets no later load result from it.
            mHandler.removeCallbacks(mRunnable);
        }
        // After removal, no fanned-out event reaches this instance.
        sAdapterList.remove(this);
    }


    /**
     * Set reward event.
     */
    private void onViewCompleted()
    {
        // Every completed view is marked; only reward videos also verify the reward.
        setViewCompleted();
        if (isRewardVideo())
        {
            onRewardVerify();
        }
    }


    /////////////////////////////////////////////////////////////////
    ///////////// Unity static listener callback ///////////////
    /////////////////////////////////////////////////////////////////

    /**
     * Call if ad load complete.
     */
    private void loadCompleted(String placementId)
    {
        // Only adapters that are loading and share the placement are resolved; others keep
        // waiting, e.g. a ready event for "a" resolves loading adapters for "a" but not one for
        // "b".
        for (UnityAdsAdapter unityAdsAdapter : sAdapterList)
        {
            if (unityAdsAdapter.mIsLoading && unityAdsAdapter.mPlacementId.equals(placementId))
            {
                unityAdsAdapter.mIsLoading = false;
                if (unityAdsAdapter.canShow())
                {
                    unityAdsAdapter.onLoadSuccess();
                }
                else
                {
                    unityAdsAdapter.onLoadFailed();
                }
            }
        }
    }

    /**
     * Call if ad load failure.
     */
    private void loadFailed()
    {
        // The error carries no placement, so every adapter that is still loading fails, whatever
        // its placement.
        for (UnityAdsAdapter unityAdsAdapter : sAdapterList)
        {
            if (unityAdsAdapter.mIsLoading)
            {
                unityAdsAdapter.mIsLoading = false;
                unityAdsAdapter.onLoadFailed();
            }
        }
    }

    /**
     * Call if ad start video playing.
     */
    private void videoDisplayed(String placementId)
    {
        for (UnityAdsAdapter unityAdsAdapter : sAdapterList)
        {
            // mIsShowing is left set here so that the later finish event still matches.
            if (unityAdsAdapter.mIsShowing && unityAdsAdapter.mPlacementId.equals(placementId))
            {
                unityAdsAdapter.onAdStart();
            }
        }
    }

    /**
     * Call if ad finish video playing.
     */
    private void videoCompleted(String placementId)
    {
        for (UnityAdsAdapter unityAdsAdapter : sAdapterList)
        {
            if (unityAdsAdapter.mIsShowing && unityAdsAdapter.mPlacementId.equals(placementId))
            {
                // Clearing the flag ends matching, so repeated finish events for this placement
                // are ignored.
                unityAdsAdapter.mIsShowing = false;
                unityAdsAdapter.onAdFinish();
            }
        }
    }

    /**
     * Call if ad play failure.
     */
    private void showFailed(String placementId)
    {
        for (UnityAdsAdapter unityAdsAdapter : sAdapterList)
        {
            if (unityAdsAdapter.mIsShowing && unityAdsAdapter.mPlacementId.equals(placementId))
            {
                // An error also ends the show, so no finish is reported afterwards.
                unityAdsAdapter.mIsShowing = false;
                unityAdsAdapter.onShowFailed();
            }
        }
    }

    /**
     * Set reward event.
     */
    private void viewCompleted(String placementId)
    {
        for (UnityAdsAdapter unityAdsAdapter : sAdapterList)
        {
            if (unityAdsAdapter.mIsShowing && unityAdsAdapter.mPlacementId.equals(placementId))
            {
                unityAdsAdapter.onViewCompleted();
            }
        }
    }


    //////////////////////////////////////////////////////
    ///////////// UnityAds listener callback ///////////////
    //////////////////////////////////////////////////////

    private IUnityAdsListener mUnityAdsListener = new IUnityAdsListener()
    {
        /**
         * Call if ad load complete.
         */
        @Override
        public void onUnityAdsReady(String placementId)
        {
            Vlog.d("onUnityAdsReady:" + placementId);
            loadCompleted(placementId);
        }

        /**
         * Call if ad start video playing.
         */
        @Override
        public void onUnityAdsStart(String placementId)
        {
            // mUnitId belongs to the instance whose listener the SDK holds, not necessarily to the
            // adapter that is showing.
            Vlog.d("onUnityAdsStart:" + placementId + " / unitid:" + mUnitId);
            videoDisplayed(placementId);
        }

        /**
         * Call if ad finish video playing.
         */
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState)
        {
            Vlog.d("onUnityAdsFinish:" + placementId + " / unitid:" + mUnitId);
            // ERROR leads only to a show failure; SKIPPED finishes without a reward; COMPLETED
            // first runs viewCompleted, which must precede videoCompleted because videoCompleted
            // clears mIsShowing and the reward would otherwise find no match.
            if (finishState == UnityAds.FinishState.ERROR)
            {
                showFailed(placementId);
            }
            else
            {
                if (finishState == UnityAds.FinishState.COMPLETED)
                {
                    viewCompleted(placementId);
                }
                videoCompleted(placementId);
            }
        }

        /**
         * Call if ad error.
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message)
        {
            Vlog.d("onUnityAdsError:" + unityAdsError + "/" + message + " / unitid:" + mUnitId);
            // Reported as a load failure for every adapter still waiting on the initialization.
            loadFailed();
        }
    };
}
