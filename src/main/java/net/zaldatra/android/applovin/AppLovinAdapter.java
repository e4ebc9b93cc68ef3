/*
 * Adapts AppLovin ads to the mediation base, using the rewarded incentivized interstitial for
 * reward video and the plain interstitial otherwise. init checks the cached connection, the
 * activity and the sdkKey and zoneId credentials, and fails the load if any of them is missing. It
 * then starts an AppLovin load whose listener calls are relayed to the base's load, start, finish,
 * completion and reward hooks. For interstitials the loaded ad is held until it is displayed,
 * while the rewarded object keeps its own preloaded ad.
 */
package net.zaldatra.android.applovin;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

import net.zaldatra.android.MediationAdapterBase;
import net.zaldatra.android.ZaldatraNetworkReceiver;
import net.zaldatra.android.Vlog;

import org.json.JSONException;

public final class AppLovinAdapter extends MediationAdapterBase
        implements AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

    /**
     * Names of the fields read from mCredentials; a missing field fails the load through the
     * JSONException branch.
     */
    private static final String APPLOVIN_SDK_KEY = "sdkKey";
    private static final String APPLOVIN_ZONE_ID = "zoneId";

    private Activity mActivity;
    private AppLovinInterstitialAdDialog mInterstitialAd;
    private AppLovinIncentivizedInterstitial mIncentivizedInterstitial;
    private AppLovinAd mAd;

    @Override
    protected void init() {
        // Reads the cached state without refreshing it, so the result reflects the last check made
        // through ZaldatraNetworkReceiver.
        if (!ZaldatraNetworkReceiver.isConnect()) {
            Vlog.w(NETWORK_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        mActivity = mActivityReference.get();
        // Without an activity neither ad type can be created or shown, so the load fails early.
        if (mActivity == null) {
            Vlog.w(ACTIVITY_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        String sdkKey;
        String zoneId;
        try {
            sdkKey = mCredentials.getString(APPLOVIN_SDK_KEY);
            zoneId = mCredentials.getString(APPLOVIN_ZONE_ID);
        } catch (JSONException e) {
            Vlog.w(JSON_PARSE_ERROR_MESSAGE);
            onLoadFailed();
            return;
        }

        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), mActivity);

        // Both paths end in adReceived or failedToReceiveAd on this object, since it is passed as
        // the load listener.
        if (this.isRewardVideo()) {
            mIncentivizedInterstitial =
                    AppLovinIncentivizedInterstitial.create(zoneId, appLovinSdk);
            mIncentivizedInterstitial.preload(this);
        } else {
            mInterstitialAd = AppLovinInterstitialAd.create(appLovinSdk, mActivity);
            mInterstitialAd.setAdDisplayListener(this);
            mInterstitialAd.setAdVideoPlaybackListener(this);
            appLovinSdk.getAdService().loadNextAdForZoneId(zoneId, this);
        }
    }

    @Override
    protected boolean canShow() {
        // The rewarded object reports its own readiness, while an interstitial is ready only while
        // a received ad is held in mAd.
        return isRewardVideo() ? mIncentivizedInterstitial.isAdReadyToDisplay() : mAd != null;
    }

    @Override
    protected void showAd() {
        if (isRewardVideo()) {
            // This object serves as the reward, playback and display listener, so the callbacks
            // below also fire for rewarded shows.
            mIncentivizedInterstitial.show(mActivity, this, this, this);
        } else {
            mInterstitialAd.showAndRender(mAd);
        }
    }

    @Override
    protected void pause(Activity activity) {
        // NOP
    }

    @Override
    protected void stop(Activity activity) {
        // NOP
    }

    @Override
    protected void destroy(Activity activity) {
        // NOP
    }

    @Override
    protected void resume(Activity activity) {
        // NOP
    }

    @Override
    protected void start(Activity activity) {
        // NOP
    }

    /**
     * @see MediationAdapterBase#deleteAdapter()
     */
    @Override
    protected void deleteAdapter() {
        // Dropping all three references leaves canShow and showAd without an ad object until init
        // runs again.
        mAd = null;
        mInterstitialAd = null;
        mIncentivizedInterstitial = null;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        // This callback method will be called when loading is successful.
        if (!isRewardVideo()) {
            mAd = appLovinAd;
        }
        Vlog.d("AppLovinAdLoadListener : On content ready.");
        onLoadSuccess();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        Vlog.d("AppLovinAdLoadListener : On request failure. \n errorCode : " + errorCode);
        onLoadFailed();
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        // This callback method will be called when the video playback has begun.
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentPlayed, boolean isFullyWatched) {
        // This callback method will be called when the video playback has stopped.
        Vlog.d("videoPlaybackEnded: isFullyWatched = " + isFullyWatched);
        // A full watch marks the view completed for both ad types, but only a reward video also
        // verifies the reward.
        if (isFullyWatched) {
            setViewCompleted();
        }
        if (isRewardVideo() && isFullyWatched) {
            Vlog.d("AppLovinAdRewardedListener : On reward get.");
            onRewardVerify();
        }
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        // Clearing the held ad once it is shown makes canShow false until the next load, so one
        // interstitial is not shown twice.
        if (!isRewardVideo()) {
            mAd = null;
        }
        // This callback method will be called when the ad has been displayed.
        Vlog.d("AppLovinAdDisplayListener : On content show.");
        onAdStart();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        // This callback method will be called when the ad has been dismissed.
        Vlog.d("AppLovinAdDisplayListener : On content dismiss.");
        onAdFinish();
    }

    // --------------- AppLovinAdRewardListener ---------------

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        // Declining the rewarded ad is reported as a finish, the same as a dismissal.
        Vlog.d("AppLovinAdVideoListener : On content dismiss.");
        onAdFinish();
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
        //Unused method
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
        //Unused method
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
        //Unused method
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
        //Unused method
    }

}
