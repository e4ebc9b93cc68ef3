/*
 * Shows InMobi interstitial ads, used for both plain and reward units, through the mediation base
 * class. init checks the network, the activity and the accountId and placementId credentials, then
 * on the UI thread initializes the SDK, builds one InMobiInterstitial bound to this adapter's
 * listener and loads it. Each adapter owns its interstitial and listener, so listener events map
 * straight onto this adapter's load, show, reward and finish callbacks. Of the lifecycle hooks
 * only resume does anything, refreshing the activity reference.
 */
package net.zaldatra.android.inmobi;

import android.app.Activity;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

import net.zaldatra.android.MediationAdapterBase;
import net.zaldatra.android.ZaldatraNetworkReceiver;
import net.zaldatra.android.Vlog;

import org.json.JSONException;

/** Mediation 用 InMobi アダプターです。 */
public final class InMobiAdapter extends MediationAdapterBase {
  
  /**
   * placementId is read with getLong, so a missing or non-numeric value throws JSONException and
   * the load fails.
   */
  private static final String INMOBI_ACCOUNT_ID = "accountId";
  private static final String INMOBI_PLACEMENT_ID = "placementId";
    
  private String mAccountId = null;
  private long mPlacementId = 0;
  /**
   * Null until the UI-thread runnable in init runs and again after deleteAdapter; showAd and
   * canShow check for that.
   */
  private InMobiInterstitial mInMobiInterstitial;

  @Override
  protected void init() {

    if (!ZaldatraNetworkReceiver.isConnect()) {
      Vlog.w(NETWORK_ERROR_MESSAGE);
      onLoadFailed();
      return;
    }
    
    final Activity activity = mActivityReference.get();
    if (null == activity) {
      Vlog.w(ACTIVITY_ERROR_MESSAGE);
      onLoadFailed();
      return;
    }

    try {
      mAccountId = mCredentials.getString(INMOBI_ACCOUNT_ID);
      mPlacementId = mCredentials.getLong(INMOBI_PLACEMENT_ID);
    } catch (JSONException e) {
      Vlog.w(JSON_PARSE_ERROR_MESSAGE);
      onLoadFailed();
      return;
    }

    // Until this runnable runs, mInMobiInterstitial is null and canShow returns false.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        InMobiSdk.init(activity, mAccountId);
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
        mInMobiInterstitial = new InMobiInterstitial(activity, mPlacementId, mInterstitialAdListener);
        mInMobiInterstitial.load();
      }
    });
  }

  @Override
  protected void showAd() {
    if (mInMobiInterstitial != null) {
      mInMobiInterstitial.show();
    } else {
      // A show request without an interstitial only logs; no onShowFailed is reported.
      Vlog.w(CONTENT_NOT_READY);
    }
  }

  @Override
  protected boolean canShow() {
    return (mInMobiInterstitial != null) && mInMobiInterstitial.isReady();
  }
  
  @Override
  protected void pause(Activity activity) {}
  
  @Override
  protected void stop(Activity activity) {}
  
  @Override
  protected void destroy(Activity activity) {}
  
  @Override
  protected void resume(Activity activity) {
    mActivityReference = new WeakReference<>(activity);
  }
  
  @Override
  protected void start(Activity activity) {}
  
  @Override
  protected void deleteAdapter() {
    mInMobiInterstitial = null;
  }

  @Override
  protected void onAdFinish() {
    // The view is marked complete on every dismissal, plain or reward.
    setViewCompleted();
    super.onAdFinish();
  }

  /**
   * Created with the adapter, so it already exists when init passes it to the InMobiInterstitial
   * constructor.
   */
  private InMobiInterstitial.InterstitialAdListener2 mInterstitialAdListener = 
      new InMobiInterstitial.InterstitialAdListener2() {
    
    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, 
                               InMobiAdRequestStatus inMobiAdRequestStatus) {
      Vlog.d("On load failed. \n InMobiAdRequestStatus : " + inMobiAdRequestStatus.getStatusCode()
          + ":" + inMobiAdRequestStatus.getMessage());
      onLoadFailed();
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
      // Logged only; load success is decided in onAdLoadSucceeded.
      Vlog.d("On ad received.");
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
      Vlog.d("On load succeeded.");
      // Readiness is checked again, so a success callback with isReady false still ends in
      // onLoadFailed.
      if (canShow()) {
        onLoadSuccess();
      } else {
        onLoadFailed();
      }
    }

    @Override
    public void  onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, 
                                           Map<Object, Object> rewards) {
      Vlog.d("On ad reward action completed.");
      // Reward actions are reported only for reward units; a plain interstitial ignores them.
      if (isRewardVideo()) {
        onRewardVerify();
      }
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
      Vlog.d("On ad display failed.");
      onShowFailed();
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
      Vlog.d("On ad will display.");
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
      Vlog.d("On ad displayed.");
      onAdStart();
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, 
                                Map<Object, Object> params) {
      Vlog.d("On ad interaction.");
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
      Vlog.d("On ad dismissed.");
      onAdFinish();
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
      Vlog.d("On user left application.");
    }
  };
}
