/*
 * Connects the Vungle video SDK to the mediation base class. init starts a load, showAd plays an
 * ad, and the SDK's listener callbacks become the base class's load and show events. Each new
 * instance joins a static list. Each callback walks that list to the first instance flagged as
 * loading or showing, notifies it, and clears the flag where the event ends that phase. resume
 * refreshes the activity reference and passes the call on to the SDK, and deleteAdapter takes the
 * instance out of this routing.
 */
package net.zaldatra.android.vungle;

import android.app.Activity;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zaldatra.android.MediationAdapterBase;
import net.zaldatra.android.ZaldatraNetworkReceiver;
import net.zaldatra.android.Vlog;

import org.json.JSONException;

public final class VungleAdapter extends MediationAdapterBase
{
    // Vungle reports through a single shared listener, so callbacks are routed
    // to whichever adapter instance is currently loading or showing.
    private static List<VungleAdapter> sAdapterList = new ArrayList<>();
    /**
     * Key read from the mCredentials JSON in init; if it is missing or unreadable, the load ends
     * with onLoadFailed.
     */
    private static final String VUNGLE_APP_ID = "applicationId";
    /**
     * Shared by all instances: each init that reaches the SDK resets it to false, and the first
     * playable report sets it to true.
     */
    private static boolean VUNGLE_IS_CONNECT = false;

    private VunglePub vunglePub = VunglePub.getInstance();

    /**
     * Set by showAd and cleared by videoCompleted or showFailed, so the instance that is playing
     * receives the start, view and finish callbacks.
     */
    private boolean mIsShowing = false;
    /**
     * Set by init just before it hands off to the UI thread; cleared either by the ready-at-once
     * path or by the routed load result.
     */
    private boolean mIsLoading = false;
    private EventListener mEventListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Vlog.d("On ad end. : WasCallToActionClicked? :" + wasCallToActionClicked);
            Vlog.d("wasSuccessfulView? : " + wasSuccessfulView);
            // viewCompleted must run before videoCompleted, because videoCompleted clears the
            // showing flag that viewCompleted searches for.
            if(wasSuccessfulView || wasCallToActionClicked) viewCompleted();
            videoCompleted();
        }

        @Override
        public void onAdStart() {
            Vlog.d("On ad start." + mUnitId);
            videoDisplayed();
        }

        @Override
        public void onAdUnavailable(String reason) {
            Vlog.d("On ad unavailable. : Reason : " + reason);
            // Routed to the showing instance as a show failure; if no instance is showing, the
            // report is dropped.
            showFailed();
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            Vlog.d("On ad playable changed : IsAdPlayable? : " + isAdPlayable);
            // The static flag makes only the first playable report after a load starts count as a
            // load; later changes are ignored, and an unplayable report fails a pending load only
            // before that first success.
            if(isAdPlayable && !VUNGLE_IS_CONNECT) {
                VUNGLE_IS_CONNECT = true;
                loadCompleted();
            }
            else if(!isAdPlayable && !VUNGLE_IS_CONNECT){
                loadFailed();
            }
        }
    };

	public VungleAdapter()
	{
        sAdapterList.add(this);
	}

    @Override
    protected void init()
    {
        // When offline, an ad that is already playable still counts as loaded; otherwise the load
        // fails without calling the SDK.
        if(!ZaldatraNetworkReceiver.isConnect()){
            if(vunglePub.isAdPlayable())
                onLoadSuccess();
            else {
                Vlog.w(NETWORK_ERROR_MESSAGE);
                onLoadFailed();
            }
        }
        else {
            final Activity activity = mActivityReference.get();
            if (activity == null) {
                Vlog.w(ACTIVITY_ERROR_MESSAGE);
                onLoadFailed();
            } else {
                final String appId;
                try {
                    appId = mCredentials.getString(VUNGLE_APP_ID);
                } catch (JSONException e) {
                    Vlog.w(JSON_PARSE_ERROR_MESSAGE);
                    onLoadFailed();
                    return;
                }

                // Set before posting to the UI thread so the shared listener can find this
                // instance when the SDK reports playability, which then counts again.
                mIsLoading = true;
                VUNGLE_IS_CONNECT = false;
                // The check and the SDK setup run on the activity's UI thread; if an ad is already
                // playable, the load succeeds at once and the listener is not registered again.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vunglePub.isAdPlayable()) {
                            mIsLoading = false;
                            onLoadSuccess();
                        } else if (!vunglePub.isAdPlayable()) {
                            // Starts the SDK with the app id and registers the listener; the load
                            // result arrives later through onAdPlayableChanged.
                            vunglePub.init(activity.getApplicationContext(), appId);
                            vunglePub.setEventListeners(mEventListener);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void showAd()
    {
        // Set before playing so that the listener's start, end and unavailable callbacks find this
        // instance.
        mIsShowing = true;
        if (isRewardVideo())
        {
            // Rewarded placements ask for an incentivized ad through a per-call AdConfig; other
            // placements use the SDK's defaults.
            AdConfig overrideConfig = new AdConfig();
            overrideConfig.setIncentivized(true);
            vunglePub.playAd(overrideConfig);
        }
        else
        {
            vunglePub.playAd();
        }
    }

    @Override
    protected boolean canShow()
    {
        return vunglePub.isAdPlayable();
    }

    @Override
    protected void pause(Activity activity)
    {
        vunglePub.onPause();
    }

    @Override
    protected void stop(Activity activity)
    {
    }

    @Override
    protected void destroy(Activity activity)
    {
    }

    @Override
    protected void resume(Activity activity)
    {
        // Keeps the latest activity for later init calls; the weak reference lets the activity be
        // collected.
        mActivityReference = new WeakReference<>(activity);
        vunglePub.onResume();
    }

    @Override
    protected void start(Activity activity)
    {
    }

    @Override
    protected void deleteAdapter() {
        vunglePub = null;
        // Removes this instance from the shared list, so SDK callbacks no longer reach it.
        sAdapterList.remove(this);
    }

    private void onViewCompleted() {
        // Marks the view as completed and, for rewarded video only, also verifies the reward.
        setViewCompleted();
        if (isRewardVideo()) onRewardVerify();
    }

    private void loadCompleted()
    {
        // Only the first loading instance in list order receives the result: if A and B are both
        // loading, A succeeds and B stays flagged as loading.
        for(VungleAdapter adapter : sAdapterList) {
            if(adapter.mIsLoading) {
                adapter.mIsLoading = false;
                adapter.onLoadSuccess();
                break;
            }
        }
    }

    private void loadFailed()
    {
        for(VungleAdapter adapter : sAdapterList) {
            if(adapter.mIsLoading) {
                adapter.mIsLoading = false;
                adapter.onLoadFailed();
                break;
            }
        }
    }

    private void videoDisplayed()
    {
        for(VungleAdapter adapter : sAdapterList) {
            if(adapter.mIsShowing) {
                // The showing flag is left set here because the end or unavailable callback still
                // has to find this instance.
                adapter.onAdStart();
                break;
            }
        }
    }

    private void videoCompleted()
    {
        for(VungleAdapter adapter : sAdapterList) {
            if(adapter.mIsShowing) {
                adapter.mIsShowing = false;
                adapter.onAdFinish();
                break;
            }
        }
    }

    private void showFailed()
    {
        for(VungleAdapter adapter : sAdapterList) {
            if(adapter.mIsShowing) {
                adapter.mIsShowing = false;
                adapter.onShowFailed();
                break;
            }
        }
    }

    private void viewCompleted()
    {
        for(VungleAdapter adapter : sAdapterList) {
            if(adapter.mIsShowing) {
                // The flag stays set here; videoCompleted, which onAdEnd calls right after this,
                // clears it.
                adapter.onViewCompleted();
                break;
            }
        }
    }

}
