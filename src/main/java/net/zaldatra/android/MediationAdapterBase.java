/*
 * Base class for every ad-network adapter. Zaldatra calls construct with the activity, unit id,
 * server response and network entry, and then calls init. The subclass reports its load result
 * through onLoadSuccess or onLoadFailed. While an ad is shown it reports through onAdStart,
 * setViewCompleted, onRewardVerify, onAdFinish or onShowFailed. Each event method posts to a
 * main-looper handler before calling the download or play callback, so those callbacks run on the
 * UI thread whatever thread the subclass reports from. Tracking for request, impression and
 * completion goes through sendTracking.
 */
package net.zaldatra.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * MediationAdapter Base Class.
 */
public abstract class MediationAdapterBase {

    /**
     * Tracking type codes passed to sendTracking. TRACKING_REQUEST is sent by Zaldatra.showAd; the
     * other two are sent only from onAdStart and onAdFinish.
     */
    protected static final String TRACKING_REQUEST = "1";
    private static final String TRACKING_IMPRESSION = "2";
    private static final String TRACKING_COMPLETED = "3";
    /**
     * Messages for subclasses; this class does not use them.
     */
    protected static final String NETWORK_ERROR_MESSAGE = "Network unconnected.";
    protected static final String ACTIVITY_ERROR_MESSAGE = "Activity is null.";
    protected static final String JSON_PARSE_ERROR_MESSAGE = "Json parse exception.";
    protected static final String CONTENT_NOT_READY = "Content is not ready.";


    /**
     * Null once clearCallback has run, and from then on load results are dropped.
     */
    @Nullable
    private Zaldatra.DownloadCallback mDownloadCallback;
    private Zaldatra.VideoPlayCallback mVideoPlayCallback;
    private String mTrackingUrlBase;
    private String mTransactionId;
    private String mAdType;
    private String mCurrencyName;
    private int mCurrencyAmount;
    private String mNetworkId;
    private boolean mIsTestMode = false;
    protected JSONObject mCredentials;
    /**
     * Weak so the adapter does not keep the activity alive; once the activity is collected,
     * sendTracking passes a null context.
     */
    protected WeakReference<Activity> mActivityReference;
    protected String mUnitId;
    /**
     * Zaldatra assigns this directly, before construct and from setUserId; it starts empty rather
     * than null.
     */
    protected String mUid = "";
    /**
     * Bound to the main looper so every callback below runs on the UI thread.
     */
    private Handler mUIThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by setViewCompleted, reset by onAdStart and read by onAdFinish.
     */
    private boolean mIsViewCompleted;

    protected MediationAdapterBase() {
    }

    /**
     * Must run before init and before any event method, because the events read the fields it
     * fills. The network id is turned into a string for tracking, so id 5 becomes "5".
     */
    void construct(Activity activity, String unitId, ZaldatraResponse info, ZaldatraResponse.AdNetworkData network,Zaldatra.DownloadCallback downloadCallback, Zaldatra.VideoPlayCallback callback) {
        mActivityReference = new WeakReference<>(activity);
        mUnitId = unitId;
        mCredentials = network.getCredentials();
        mCurrencyName = info.getCurrencyName();
        mCurrencyAmount = info.getCurrencyAmount();
        mAdType = info.getAdType();
        mNetworkId = String.valueOf(network.getId());
        mDownloadCallback = downloadCallback;
        mVideoPlayCallback = callback;
        mTrackingUrlBase = info.getTrackingUrl();
        mTransactionId = info.getTransactionId();
    }

    /**
     * Drops only the download callback; the play callback stays in place.
     */
    void clearCallback() {
        mDownloadCallback = null;
    }

    protected boolean isRewardVideo() {
        // Exact, case-sensitive match against "reward".
        return mAdType.equals("reward");
    }

    /**
     * Returns without sending in test mode or when there is no tracking URL. Otherwise it sends at
     * once when ZaldatraNetworkReceiver reports a connection, and queues through addPending when
     * it does not.
     */
    void sendTracking(String trackingType) {
        if (mIsTestMode) return;
        if (mTrackingUrlBase == null || mTrackingUrlBase.isEmpty()) return;
        Context context = mActivityReference.get();
        TrackingRequest trackingRequest = new TrackingRequest(context, mUnitId, trackingType, mTrackingUrlBase, mTransactionId, mNetworkId, mUid);
        if (ZaldatraNetworkReceiver.isConnect())
            TrackingSender.send(trackingRequest);
        else
            TrackingSender.addPending(trackingRequest);
    }

    protected abstract void init();

    protected abstract void deleteAdapter();

    protected abstract void start(Activity activity);

    protected abstract void resume(Activity activity);

    protected abstract void pause(Activity activity);

    protected abstract void stop(Activity activity);

    protected abstract void destroy(Activity activity);

    protected abstract boolean canShow();

    protected abstract void showAd();


    /**
     * Event of ad resource loading complete.
     */

    protected void onLoadSuccess() {
        Vlog.d("onLoadSuccess");
        mUIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted runnable because clearCallback may run between the
                // post and its execution, which discards a result that arrives after the adapter
                // was abandoned.
                if (MediationAdapterBase.this.mDownloadCallback != null)
                    MediationAdapterBase.this.mDownloadCallback.result(true);
            }
        });
    }

    /**
     * Event of ad resource loading failed.
     */
    protected void onLoadFailed() {
        Vlog.d("onLoadFailed");
        mUIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MediationAdapterBase.this.mDownloadCallback != null)
                    MediationAdapterBase.this.mDownloadCallback.result(false);
            }
        });
    }

    /**
     * Event of ad show success.
     */
    protected void onAdStart() {
        Vlog.d("onAdStart");
        // The impression is tracked on the calling thread before the flag is reset and the UI
        // callback is posted.
        sendTracking(TRACKING_IMPRESSION);
        mIsViewCompleted = false;
        mUIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoPlayCallback.showStart();
            }
        });
    }

    /**
     * Event of ad show finish.
     */
    protected void onAdFinish() {
        Vlog.d("onAdFinish");
        // Completion is tracked only if setViewCompleted was called after the most recent
        // onAdStart.
        if (mIsViewCompleted) {
            sendTracking(TRACKING_COMPLETED);
            Vlog.d("TRACKING_COMPLETED");
        }
        mUIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoPlayCallback.showFinish();
            }
        });
    }

    /**
     * Event of ad show failed.
     */
    protected void onShowFailed() {
        Vlog.d("onShowFailed");
        mUIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoPlayCallback.showFailed();
            }
        });
    }

    /**
     * Event of reward verify.
     */
    protected void onRewardVerify() {
        Vlog.d("onRewardVerify");
        mUIThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes the currency name and amount that construct copied from the response.
                mVideoPlayCallback.rewardVerify(mCurrencyName, mCurrencyAmount);
            }
        });
    }

    void setIsTestMode(boolean isTestMode) {
        mIsTestMode = isTestMode;
    }

    /**
     * Subclasses call this before onAdFinish for the completion to be tracked.
     */
    protected void setViewCompleted() {
        mIsViewCompleted = true;
    }
}
