/*
 * Serves as the single app-wide maio listener and fans out its events. Adapters join with
 * addAdapter and leave with removeAdapter. Each zone event takes a snapshot of the adapters whose
 * getZoneId equals the event's zone and calls the matching adapter method on each. onInitialized
 * only sets the static initialized flag.
 */
package net.zaldatra.android.maio;

import java.util.ArrayList;
import java.util.List;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAdsListener;

/**
 * maio takes one listener for the whole app; this one passes each event on to the adapters of
 * the event's zone.
 */
public class MaioListenerDispatcher implements MaioAdsListener {

  /**
   * Static and package-visible; once onInitialized sets it, nothing shown here sets it back to
   * false.
   */
  static boolean initialized = false;
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static final MaioListenerDispatcher sInstance = new MaioListenerDispatcher();

  private final List<MaioAdapter> mAdapters = new ArrayList<>();

  private MaioListenerDispatcher() {}

  static MaioListenerDispatcher getInstance() {
    return sInstance;
  }

  synchronized void addAdapter(MaioAdapter adapter) {
    // Duplicates are kept: an adapter added twice gets each event twice, and one removeAdapter
    // removes only the first occurrence.
    mAdapters.add(adapter);
  }

  synchronized void removeAdapter(MaioAdapter adapter) {
    mAdapters.remove(adapter);
  }

  /** The adapters of the zone, copied so that an event may remove one. */
  private synchronized List<MaioAdapter> adaptersOf(String zoneId) {
    List<MaioAdapter> adapters = new ArrayList<>();
    for (MaioAdapter adapter : mAdapters) {
      // Adapters are matched by equals on the event's zone, so one with a null zone never matches.
      if (zoneId.equals(adapter.getZoneId())) adapters.add(adapter);
    }
    return adapters;
  }

  @Override
  public void onInitialized() {
    initialized = true;
  }

  @Override
  public void onChangedCanShow(String zoneId, boolean canShow) {
    for (MaioAdapter adapter : adaptersOf(zoneId)) adapter.onChangedCanShow(canShow);
  }

  @Override
  public void onOpenAd(String zoneId) {
    for (MaioAdapter adapter : adaptersOf(zoneId)) adapter.onOpenAd();
  }

  @Override
  public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
    // A skipped play is not passed on as finished; the adapters then learn of its end only through
    // onClosedAd.
    if (skipped) return;
    for (MaioAdapter adapter : adaptersOf(zoneId)) adapter.onFinishedAd();
  }

  @Override
  public void onClosedAd(String zoneId) {
    for (MaioAdapter adapter : adaptersOf(zoneId)) adapter.onClosedAd();
  }

  @Override
  public void onFailed(FailNotificationReason reason, String zoneId) {
    for (MaioAdapter adapter : adaptersOf(zoneId)) adapter.onFailed(reason);
  }
}
