/*
 * Connects a Tapjoy placement to the mediation base class. init checks the network, the activity
 * and the credentials, then on the UI thread either requests content at once, if Tapjoy is already
 * connected, or calls Tapjoy.connect and requests content from the connect listener's success
 * callback. requestContent builds the placement and wires it to two listeners. The placement
 * listener turns request results into load success or failure, and show and dismiss into ad start
 * and finish. The video listener reports playback errors and, for reward videos, verifies the
 * reward on completion. mActivity and mPlacementName are set by init and read later by
 * requestContent, so init must run first.
 */
package net.zaldatra.android.tapjoy;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import net.zaldatra.android.MediationAdapterBase;
import net.zaldatra.android.ZaldatraNetworkReceiver;
import net.zaldatra.android.Vlog;
import net.zaldatra.android.Zaldatra;

import org.json.JSONException;

public final class TapjoyAdapter extends MediationAdapterBase
{
    /**
     * Passed to the placement through setMediationName in requestContent.
     */
    private static final String MEDIATION_NAME = "zaldatra";
    /**
     * Credential keys read from mCredentials; a missing or mistyped entry throws JSONException,
     * which init turns into a load failure.
     */
    private static final String TAPJOY_SDK_KEY = "sdkKey";
    private static final String TAPJOY_PLACEMENT_NAME = "placementName";

    private Activity mActivity;
    private String mSdkKey;
    private String mPlacementName;
    @Nullable
    private TJPlacement mTJPlacement;
    /**
     * Empty flag table handed to Tapjoy.connect; nothing in this class adds entries.
     */
    private Hashtable<String, Object> mTJConnectFlag = new Hashtable<>();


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

        // Check activity's alive.
        mActivity = mActivityReference.get();
        if (mActivity == null)
        {
            Vlog.w(ACTIVITY_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        // Reset so values from an earlier init do not carry over; if only the second key fails,
        // mSdkKey keeps its new value, but init returns before anything reads it.
        mSdkKey = null;
        mPlacementName = null;
        try
        {
            mSdkKey = mCredentials.getString(TAPJOY_SDK_KEY);
            mPlacementName = mCredentials.getString(TAPJOY_PLACEMENT_NAME);
        }
        catch (JSONException e)
        {
            Vlog.w(JSON_PARSE_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        // Connection and placement work is posted to the UI thread, so init returns before the
        // load outcome is known; the outcome arrives later through the listeners.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // When already connected, no connect call is made; otherwise requestContent is
                // reached only from mTJConnectListener.onConnectSuccess.
                if (Tapjoy.isConnected())
                {
                    requestContent();
                }
                else
                {
                    // Connect.
                    Tapjoy.connect(mActivity.getApplicationContext(), mSdkKey, mTJConnectFlag, mTJConnectListener);
                }

                // Runs after either branch, each time this Runnable runs.
                Tapjoy.setDebugEnabled(false);
            }
        });
    }

    /**
     * Prepare content.
     */
    private void requestContent()
    {
        // Uses the mActivity stored by init, so this depends on init having passed its activity
        // check.
        Tapjoy.setActivity(mActivity);

        // Create tapjoy's placement.
        mTJPlacement = Tapjoy.getPlacement(mPlacementName, mTJPlacementListener);
        // The mediation name and adapter version are set before the request so that they go with
        // it.
        mTJPlacement.setMediationName(MEDIATION_NAME);
        // The adapter ships with the SDK, so it carries the SDK's version.
        mTJPlacement.setAdapterVersion(Zaldatra.SDK_VERSION);
        // The video listener is attached before requestContent so that playback errors and
        // completion reach this adapter.
        mTJPlacement.setVideoListener(mTJPlacementVideoListener);

        // Request content.
        mTJPlacement.requestContent();
    }

    /**
     * Show ad.
     */
    @Override
    protected void showAd()
    {
        // Show ad.
        if (mTJPlacement != null)
        {
            // Only the placement's existence is checked here, while canShow also requires
            // isContentReady.
            mTJPlacement.showContent();
        }
        else
        {
            // Reached if init stopped early, before requestContent has run, or after
            // deleteAdapter.
            Vlog.w(CONTENT_NOT_READY);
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
        // False until requestContent has created a placement and Tapjoy reports its content ready.
        return mTJPlacement != null && mTJPlacement.isContentReady();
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
        // Tapjoy is told of the activity stop, while start forwards the activity start.
        Tapjoy.onActivityStop(activity);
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
        // Refresh activity reference.
        mActivityReference = new WeakReference<Activity>(activity);
        // The weak reference is replaced first, so a later init uses the activity that was started
        // most recently.
        Tapjoy.onActivityStart(activity);
    }

    /**
     * Delete this instance.
     */
    @Override
    protected void deleteAdapter()
    {
        // Detaches the video listener so that completion and error callbacks from this placement
        // stop reaching the adapter.
        if (mTJPlacement != null)
        {
            mTJPlacement.setVideoListener(null);
        }
        // With the placement gone, canShow returns false and showAd only logs.
        mTJPlacement = null;

        // Drops this adapter's references to both listener objects.
        mTJPlacementListener = null;
        mTJConnectListener = null;
    }

    /**
     * Mark view completed, then finish ad.
     */
    @Override
    protected void onAdFinish()
    {
        // Every dismissal marks the view completed before the base handling runs, for
        // interstitials as well as reward videos.
        setViewCompleted();
        super.onAdFinish();
    }


    //////////////////////////////////////////////////////
    ///////////// Tapjoy listener callback ///////////////
    //////////////////////////////////////////////////////

    private TJPlacementListener mTJPlacementListener = new TJPlacementListener()
    {
        /**
         * Call if request is complete.
         */
        @Override
        public void onRequestSuccess(TJPlacement placement)
        {
            // A successful request is not yet a load success; success waits for onContentReady.
            Vlog.d("TJPlacementListener : On request success.");

            // Ad not fill.
            if (!placement.isContentAvailable())
            {
                // Request succeeded but there is no content, which is treated as no fill.
                onLoadFailed();
            }
        }

        /**
         * Call if request is failure.
         */
        @Override
        public void onRequestFailure(TJPlacement placement, TJError e)
        {
            Vlog.d("TJPlacementListener : On request failure. \n TJError : " + e);
            onLoadFailed();
        }

        /**
         * Call if request is complete, and ad is fill.
         */
        @Override
        public void onContentReady(TJPlacement placement)
        {
            Vlog.d("TJPlacementListener : On content ready.");
            // Re-checks readiness through canShow, so a ready callback without ready content still
            // reports a failure.
            if (canShow())
            {
                onLoadSuccess();
            }
            else
            {
                onLoadFailed();
            }
        }

        /**
         * Call if ad show.
         */
        @Override
        public void onContentShow(TJPlacement placement)
        {
            Vlog.d("TJPlacementListener : On content show.");
            onAdStart();
        }

        /**
         * Call if ad dismiss.
         */
        @Override
        public void onContentDismiss(TJPlacement placement)
        {
            Vlog.d("TJPlacementListener : On content dismiss.");
            onAdFinish();
        }

        // Purchase requests are only logged.
        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
        {
            Vlog.d("TJPlacementListener : On purchase request.");
        }

        // Only logged; the reward for this adapter comes from onVideoComplete instead.
        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String productId, int rewardValue)
        {
            Vlog.d("TJPlacementListener : On reward request.");
        }
    };

    private TJPlacementVideoListener mTJPlacementVideoListener = new TJPlacementVideoListener()
    {
        /**
         * Call if ad start video playing.
         */
        @Override
        public void onVideoStart(TJPlacement placement)
        {
            Vlog.d("TJPlacementVideoListener : On video start.");
        }

        /**
         * Call if ad play failure.
         */
        @Override
        public void onVideoError(TJPlacement placement, String message)
        {
            Vlog.d("TJPlacementVideoListener : On video error. \n Error Message : " + message);
            // A playback error is reported as a show failure.
            onShowFailed();
        }

        /**
         * Call if ad finish video playing, and get reward.
         */
        @Override
        public void onVideoComplete(TJPlacement placement)
        {
            Vlog.d("TJPlacementVideoListener : On video complete.");

            // Interstitials skip reward verification, but their dismissal still marks the view
            // completed in onAdFinish.
            if (isRewardVideo())
            {
                onRewardVerify();
            }
        }
    };

    /**
     * Used only when Tapjoy was not yet connected at init time.
     */
    private TJConnectListener mTJConnectListener = new TJConnectListener()
    {
        /**
         * Call if connect success.
         */
        @Override
        public void onConnectSuccess()
        {
            Vlog.d("TJConnectListener : On connect success.");
            // Continues the load that init started once the connection is made.
            requestContent();
        }

        /**
         * Call if connect failure.
         */
        @Override
        public void onConnectFailure()
        {
            Vlog.d("TJConnectListener : On connect failure.");
            // A connect failure ends this load attempt with a load failure.
            onLoadFailed();
        }
    };
}
