/*
 * Plugs Chartboost interstitials or rewarded videos, chosen by isRewardVideo, into the mediation
 * base class. init checks the network, the activity and the credentials, then on the UI thread
 * starts the SDK, installs the delegate, caches an ad and calls onStart. Chartboost delegate
 * callbacks carry only a location, so every constructed adapter sits in a static list. Each
 * callback goes to the first listed adapter whose mIsLoading or mIsShowing flag matches; for load
 * callbacks the ad kind must match too. loadAd and showAd set those flags, the routing methods
 * clear them, and the activity lifecycle hooks are forwarded to Chartboost.
 */
package net.zaldatra.android.chartboost;

import android.app.Activity;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zaldatra.android.MediationAdapterBase;
import net.zaldatra.android.ZaldatraNetworkReceiver;
import net.zaldatra.android.Vlog;

import org.json.JSONException;

/** Mediation 用 Chartboost アダプターです。 */
public final class ChartboostAdapter extends MediationAdapterBase {

  /**
   * Credential keys read in init; a missing key makes getString throw JSONException, which ends
   * the load through onLoadFailed.
   */
  private static final String CHARTBOOST_APP_ID = "appId";
  private static final String CHARTBOOST_APP_SIGNATURE = "appSignature";

  // Chartboost のデリゲートクラスに activity を渡す口がないので
  // イベントを受け取った時に読み込み・再生始動元のアダプタを
  // 特定するために生成済みのアダプタを管理する static 変数
  private static List<ChartboostAdapter> sAdapterList = new ArrayList<>();

  private String mAppId;
  private String mAppSignature;
  /**
   * Set by showAd and cleared only by videoCompleted; videoDisplayed and rewardCompleted pick the
   * first adapter with it set, whatever its ad kind.
   */
  private boolean mIsShowing = false;
  /**
   * Set by loadAd before caching and cleared by loadCompleted or loadFailed, so a cache callback
   * can find the adapter that asked.
   */
  private boolean mIsLoading = false;

  /**
   * Registration makes the adapter reachable by delegate callbacks; it stays in the static list
   * until deleteAdapter runs.
   */
  public ChartboostAdapter() {
    sAdapterList.add(this);
  }

  /** {@inheritDoc} */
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
      mAppId = mCredentials.getString(CHARTBOOST_APP_ID);
      mAppSignature = mCredentials.getString(CHARTBOOST_APP_SIGNATURE);
    } catch (JSONException e) {
      Vlog.w(JSON_PARSE_ERROR_MESSAGE);
      onLoadFailed();
      return;
    }

    // The SDK is started and the delegate set before loadAd, so the cache callback reaches the
    // routing methods; loadAd raises mIsLoading before its request goes out.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Chartboost.startWithAppId(activity, mAppId, mAppSignature);
        // Each init installs its own adapter's delegate, but every delegate routes through the
        // static list, so which instance is installed does not change which adapter gets the
        // event.
        Chartboost.setDelegate(chartboostDelegate);
        Chartboost.setLoggingLevel(CBLogging.Level.NONE);
        Chartboost.onCreate(activity);
        loadAd();
        Chartboost.onStart(activity);
      }
    });
  }

  private void loadAd() {
    mIsLoading = true;
    if (isRewardVideo()) {
      Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
    } else if (!isRewardVideo()) {
      Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
    }
  }

  @Override
  protected void showAd() {
    mIsShowing = true;
    if (isRewardVideo()) {
      Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT);
    } else {
      Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
    }
  }

  @Override
  protected boolean canShow() {
    // For example, a rewarded adapter reports true only when a rewarded video is cached at the
    // default location, even if an interstitial is cached there.
    return isRewardVideo() && Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT)
            ||
            !isRewardVideo() && Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT);
  }

  /**
   * Refreshing the weak reference lets a later init reach the current activity.
   */
  @Override
  protected void resume(Activity activity) {
    mActivityReference = new WeakReference<>(activity);
    Chartboost.onResume(activity);
  }
  
  @Override
  protected void start(Activity activity) {mActivityReference = new WeakReference<>(activity);
    Chartboost.onStart(activity);
  }
  
  @Override
  protected void pause(Activity activity) {
    Chartboost.onPause(activity);
  }

  @Override
  protected void stop(Activity activity) {
    Chartboost.onStop(activity);
  }

  @Override
  protected void destroy(Activity activity) {
    Chartboost.onDestroy(activity);
  }

  @Override
  protected void deleteAdapter() {
    // Once removed, the routing loops below no longer consider this adapter.
    chartboostDelegate = null;
    sAdapterList.remove(this);
  }

  @Override
  protected void onAdFinish() {
    // Interstitials get no reward callback, so their view is marked complete on close; rewarded
    // videos are marked in rewardCompleted instead.
    if (!isRewardVideo()) {
      setViewCompleted();
    }
    super.onAdFinish();
  }

  private void loadCompleted(boolean isRewardVideo) {
    // The first loading adapter of the cached kind, in creation order, receives the result, and
    // only that one; any others stay loading until the next cache callback.
    for (ChartboostAdapter adapter : sAdapterList) {
      if (adapter.mIsLoading && adapter.isRewardVideo() == isRewardVideo) {
        adapter.mIsLoading = false;
        Vlog.w(adapter.mUnitId);

        // The cache callback alone is not relied on: if the SDK then reports nothing cached for
        // this kind, the adapter gets onLoadFailed instead of onLoadSuccess.
        if ((adapter.isRewardVideo() && Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT)) 
            ||
            !adapter.isRewardVideo() && Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT)) {
          adapter.onLoadSuccess();
        } else {
          adapter.onLoadFailed();
        }
        break;
      }
    }
  }

  /**
   * Matches as loadCompleted does; for example, with an interstitial adapter A and a rewarded
   * adapter B both loading, loadFailed(true) skips A and fails B.
   */
  private void loadFailed(boolean isRewardVideo) {
    for (ChartboostAdapter adapter : sAdapterList) {
      if (adapter.mIsLoading && adapter.isRewardVideo() == isRewardVideo) {
        adapter.mIsLoading = false;
        adapter.onLoadFailed();
        break;
      }
    }
  }

  /**
   * The flag is left set so the later reward and close callbacks reach the same adapter.
   */
  private void videoDisplayed() {
    for (ChartboostAdapter adapter : sAdapterList) {
      if (adapter.mIsShowing) {
        adapter.onAdStart();
        break;
      }
    }
  }

  private void videoCompleted() {
    for (ChartboostAdapter adapter : sAdapterList) {
      if (adapter.mIsShowing) {
        // Clearing the flag keeps the next display from being routed to an adapter whose ad has
        // already closed.
        adapter.mIsShowing = false;
        adapter.onAdFinish();
        break;
      }
    }
  }

  private void rewardCompleted() {
    for (ChartboostAdapter adapter : sAdapterList) {
      if (adapter.mIsShowing) {
        // The showing adapter's view is marked complete before its reward is reported, and this
        // happens before the close callback arrives.
        adapter.setViewCompleted();
        adapter.onRewardVerify();
        break;
      }
    }
  }

  /**
   * Load handlers pass false for interstitials and true for rewarded videos; display, close and
   * reward handlers go by the showing flag alone.
   */
  private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
    /** インタースティシャル表示時に表示された時に呼ばれます。 */
    @Override
    public void didDisplayInterstitial(String location) {
      Vlog.d("Did display interstitial.");
      videoDisplayed();
    }

    /** インタースティシャル読み込み完了時に呼ばれます。 */
    @Override
    public void didCacheInterstitial(String location) {
      Vlog.d("Did cache interstitial.");
      super.didCacheInterstitial(location);
      loadCompleted(false);
    }

    /** インタースティシャル読み込み失敗時に呼ばれます。 */
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError e) {
      Vlog.d("Did fail to load interstitial. \n CBImpressionError : " + e);
      loadFailed(false);
    }

    /** インタースティシャルが閉じられた時に呼ばれます。 */
    @Override
    public void didCloseInterstitial(String location) {
      Vlog.d("Did close intersitial.");
      videoCompleted();
    }

    /** 読み込み失敗時に呼ばれます。 */
    @Override
    public void didFailToLoadRewardedVideo(String location, 
                                           CBError.CBImpressionError error) {
      Vlog.d("Did fail to load rewarded video. \n CBImpressionError : " + error);
      super.didFailToLoadRewardedVideo(location, error);
      loadFailed(true);
    }

    /** 読み込み完了時に呼ばれます。 */
    @Override
    public void didCacheRewardedVideo(String location) {
      Vlog.d("Did cache rewarded video.");
      super.didCacheRewardedVideo(location);
      loadCompleted(true);
    }

    /** 表示開始時に呼ばれます。 */
    @Override
    public void didDisplayRewardedVideo(String location) {
      Vlog.d("Did display rewarded video.");
      super.didDisplayRewardedVideo(location);
      videoDisplayed();
    }

    /** 動画再生後、クローズされた時に呼ばれます。 */
    @Override
    public void didCloseRewardedVideo(String location) {
      Vlog.d("Did close rewarded video.");
      super.didCloseRewardedVideo(location);
      videoCompleted();
    }

    /** 報酬を受け取った時に呼ばれます。 */
    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
      Vlog.d("Did complete rewarded voideo.");
      super.didCompleteRewardedVideo(location, reward);
      rewardCompleted();
    }

  };
}
