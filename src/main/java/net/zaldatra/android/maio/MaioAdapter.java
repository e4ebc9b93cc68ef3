/*
 * Shows maio video ads for one zone through the mediation base class, sharing one SDK
 * initialization and one listener, MaioListenerDispatcher, with other MaioAdapter instances. The
 * constructor registers the adapter with that dispatcher and deleteAdapter unregisters it. An init
 * while MaioListenerDispatcher.initialized is false starts MaioAds.init and waits with isLoading
 * set; an init after that answers at once from MaioAds.canShow. The package-private hooks turn
 * maio events into base callbacks, gated by isLoading and isShowing.
 */
package net.zaldatra.android.maio;

import android.app.Activity;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;

import net.zaldatra.android.MediationAdapterBase;
import net.zaldatra.android.ZaldatraNetworkReceiver;
import net.zaldatra.android.Vlog;

import org.json.JSONException;

/** Mediation 用 Ad Maio アダプターです。 */
public class MaioAdapter extends MediationAdapterBase {

  private static final String MAIO_MEDIA_ID = "mediaId";
  private static final String MAIO_ZONE_ID = "zoneId";

  /**
   * Read from credentials in init; showAd, canShow and getZoneId use it.
   */
  private String zoneId;
  private boolean isShowing = false;
  private boolean isLoading = false;

  public MaioAdapter() {
    MaioAds.setAdTestMode(false);
    MaioListenerDispatcher.getInstance().addAdapter(this);
  }

  @Override
  protected void init() {

    // key: mediaId
    String mediaId;
    try {
      mediaId = mCredentials.getString(MAIO_MEDIA_ID);
      zoneId = mCredentials.getString(MAIO_ZONE_ID);
    } catch (JSONException e) {
      Vlog.w(JSON_PARSE_ERROR_MESSAGE);
      onLoadFailed();
      return;
    }

    final Activity activity = mActivityReference.get();
    if (null == activity) {
      Vlog.w(ACTIVITY_ERROR_MESSAGE);
      onLoadFailed();
      return;
    }

    // For example, an adapter that inits before the flag turns true also calls MaioAds.init and
    // waits, while one that inits after gets onLoadSuccess or onLoadFailed immediately.
    if (!MaioListenerDispatcher.initialized) {
      Vlog.d("MaioAds#init");
      if (ZaldatraNetworkReceiver.isConnect()) {
        isLoading = true;
        MaioAds.init(activity, mediaId, MaioListenerDispatcher.getInstance());
      } else {
        onLoadFailed();
      }
    } else {
      Vlog.d("MaioAds#initialized");
      if (canShow()) {
        Vlog.d("MaioAds#onLoadSuccess");
        onLoadSuccess();
      } else {
        Vlog.d("MaioAds#onLoadFailed");
        onLoadFailed();
      }
    }
  }

  @Override
  protected void showAd() {
    isShowing = true;
    MaioAds.show(zoneId);
  }

  @Override
  protected boolean canShow() {
    return MaioAds.canShow(zoneId);
  }

  @Override
  protected void pause(Activity activity) {}

  @Override
  protected void stop(Activity activity) {}

  @Override
  protected void destroy(Activity activity) {}

  @Override
  protected void resume(Activity activity) {}

  @Override
  protected void start(Activity activity) {}

  @Override
  protected void deleteAdapter() {
    MaioListenerDispatcher.getInstance().removeAdapter(this);
  }

  String getZoneId() {
    return zoneId;
  }

  void onChangedCanShow(boolean canShow) {
    // A false canShow leaves the adapter loading until a later true change or a failure.
    if (canShow && isLoading) {
      isLoading = false;
      onLoadSuccess();
    }
  }

  void onOpenAd() {
    if (isShowing) {
      onAdStart();
    }
  }

  void onClosedAd() {
    if (isShowing) {
      isShowing = false;
      onAdFinish();
    }
  }

  void onFinishedAd() {
    // The view is marked complete even when this adapter is not showing; the reward needs both
    // isShowing and a reward unit.
    setViewCompleted();
    if (isShowing && isRewardVideo()) {
      onRewardVerify();
    }
  }

  void onFailed(FailNotificationReason reason) {
    if (isLoading) {
      isLoading = false;
      onLoadFailed();
    } else if (isShowing) {
      // While showing, only a VIDEO failure ends the show; other reasons leave isShowing set.
      if (reason == FailNotificationReason.VIDEO) {
        isShowing = false;
        onShowFailed();
      }
    }
  }

}
