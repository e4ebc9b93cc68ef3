/*
 * Public entry point, one instance per ad unit id. loadAd fetches the mediation configuration over
 * HTTP and parses it. createAdapter then tries each listed network adapter in order on
 * AdapterExecutor and keeps the first one that reports success. sendLoadCallback tells the
 * listener on the UI thread whether the load completed, failed for the network or found no fill.
 * showAd plays the kept adapter; when the ad finishes the adapter is deleted and, if auto reload
 * is on, a new load begins. Lifecycle calls are forwarded to the adapter. The connectivity
 * receiver and the instance map are static and shared by all units.
 */
package net.zaldatra.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Ad util class.
 */
public final class Zaldatra {
    public static final String SDK_VERSION = "1.1.1";

    /**
     * One receiver for the whole app context; sRegisteredReceiver stops a second registration.
     */
    private static ZaldatraNetworkReceiver sReceiver;
    /**
     * Unit id to instance. The constructor adds entries and only release removes them.
     */
    private static Map<String, Zaldatra> sInstanceMap = new HashMap<>();
    private static boolean sRegisteredReceiver = false;
    private MediationAdapterBase mMediationAdapter;
    private String mUnitId;
    private WeakReference<Activity> mActivityReference;
    private @Nullable ZaldatraListener mZaldatraAdListener;
    /**
     * Blocks overlapping loads. Every early failure exit clears it, and so does sendLoadCallback
     * on the UI thread.
     */
    private boolean mIsLoading = false;
    private boolean mAutoReload = true;
    /**
     * Copied into each new adapter before its construct and init calls.
     */
    private String mUid = "";

    /**
     * An existing id returns the cached instance and ignores the activity passed in; the stored
     * activity changes only through resume.
     */
    public static Zaldatra initWithId(String unitId, Activity activity) {
        if (sInstanceMap != null && sInstanceMap.containsKey(unitId))
            return sInstanceMap.get(unitId);
        else
            return new Zaldatra(unitId, activity);
    }

    public static void setDebuggable(boolean isDebuggable) {
        Vlog.setDebug(isDebuggable);
    }

    private Zaldatra(String unitId, Activity activity) {
        mUnitId = unitId;
        mActivityReference = new WeakReference<>(activity);
        // Registers before returning, so a later initWithId with the same id gets this instance.
        sInstanceMap.put(unitId, this);
        registerReceiver(activity);
    }

    private static void registerReceiver(Activity activity) {
        if (!sRegisteredReceiver) {
            Vlog.v("Registered Network receiver.");
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            sReceiver = new ZaldatraNetworkReceiver();
            // Registered on the application context, so it is not tied to a single activity.
            activity.getApplicationContext().registerReceiver(sReceiver, filter);
            sRegisteredReceiver = true;
        }
    }

    private static void unRegisterReceiver(Activity activity) {
        // With a null activity nothing is unregistered and the flag stays set.
        if (sRegisteredReceiver && activity != null) {
            Vlog.v("Unregistered Network receiver.");
            activity.getApplicationContext().unregisterReceiver(sReceiver);
            sRegisteredReceiver = false;
        }
    }

    public void startMediationTest(Activity activity) {
        Intent intent = new Intent(activity, ZaldatraTestActivity.class);
        // The test activity receives the unit id under the extra key "UNIT_ID".
        intent.putExtra("UNIT_ID", mUnitId);
        activity.startActivity(intent);
    }

    /**
     * Starts an asynchronous load whose result reaches the listener as onLoadCompleted or
     * onLoadFailed; the call is ignored while a load is running.
     */
    public void loadAd() {
        if (mIsLoading) {
            Vlog.w("Now loading.");
            return;
        }
        // The old adapter is deleted first, so isReady is false until the new load succeeds.
        clearAdapter();
        mIsLoading = true;
        final Activity activity = mActivityReference.get();
        if (activity == null) {
            mIsLoading = false;
            // These early failures call the listener synchronously on the caller's thread, while
            // later outcomes are posted to the UI thread.
            if (mZaldatraAdListener != null)
                mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_ACTIVITY_IS_NULL.getCode(),
                        ZaldatraError.KEY_ACTIVITY_IS_NULL.getMessage());
            return;
        }
        if (!ZaldatraNetworkReceiver.isConnect(activity)) {
            mIsLoading = false;
            if (mZaldatraAdListener != null)
                mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_NETWORK_ERROR.getCode(),
                        ZaldatraError.KEY_NETWORK_ERROR.getMessage());
            return;
        }
        MediationConfigurationRequest request = new MediationConfigurationRequest(activity, mUnitId);
        HttpExecutor.getInstance().execute(
                new HttpExecutor.Task<>(request, new HttpExecutor.Parser<ZaldatraResponse>() {
                    @Override
                    public ZaldatraResponse parse(byte[] data) {
                        MediationParser parser = new MediationParser();
                        ZaldatraResponse response = null;
                        try {
                            // The body is decoded as UTF-8 before parsing; either exception leaves
                            // the response null.
                            String dataString = new String(data, "UTF-8");
                            response = parser.parse(dataString);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            // The callback below reports the null response, once.
                        }
                        return response;
                    }
                }), new HttpExecutor.Callback<ZaldatraResponse>() {
            @Override
            public void onComplete(ZaldatraResponse response, Exception exception) {
                // On success mIsLoading stays true; sendLoadCallback clears it after the
                // candidates have been tried.
                if (response != null)
                    createAdapter(response, activity);
                else {
                    mIsLoading = false;
                    if (mZaldatraAdListener != null) {
                        int code;
                        String message;
                        // The error's own code and message are used only when the cause is a
                        // ServerException. Anything else is reported as a network error.
                        if (exception == null || exception.getCause() == null || !(exception.getCause() instanceof ServerException)) {
                            code = ZaldatraError.KEY_NETWORK_ERROR.getCode();
                            message = ZaldatraError.KEY_NETWORK_ERROR.getMessage();
                        } else {
                            ServerException serverException = (ServerException) exception.getCause();
                            code = serverException.mCode;
                            message = serverException.mMessage;
                        }

                        final int finalCode = code;
                        final String finalMessage = message;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because removeListener may run before the posted
                                // runnable does.
                                if (mZaldatraAdListener != null)
                                    mZaldatraAdListener.onLoadFailed(finalCode, finalMessage);
                            }
                        });
                    }
                }
            }
        });
    }

    private void createAdapter(final ZaldatraResponse info, final Activity activity) {
        // One play callback is shared by every candidate adapter and forwards each event to the
        // listener that is current at that moment.
        final VideoPlayCallback callback = new VideoPlayCallback() {
            @Override
            public void showStart() {
                if (mZaldatraAdListener != null) mZaldatraAdListener.onAdShow();
            }

            @Override
            public void showFinish() {
                if (mZaldatraAdListener != null) mZaldatraAdListener.onAdFinish();
                // The finished adapter is deleted, and with auto reload on a new load starts at
                // once. mIsLoading is already false by then, so that loadAd is accepted.
                clearAdapter();
                System.gc();
                if (mAutoReload) loadAd();
            }

            @Override
            public void showFailed() {
                if (mZaldatraAdListener != null) mZaldatraAdListener.onShowFailed();
            }

            @Override
            public void rewardVerify(String currencyName, int currencyAmount) {
                if (mZaldatraAdListener != null)
                    mZaldatraAdListener.onRewardVerify(currencyName, currencyAmount);
            }
        };
        // The loop works on its own copy of the network list.
        final List<ZaldatraResponse.AdNetworkData> adapterInfos = new ArrayList<>(info.getAdNetworkDataList());
        final AdapterExecutor executor = AdapterExecutor.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (final ZaldatraResponse.AdNetworkData network : adapterInfos) {
                    // The adapter is looked up by network key; keys with no registered adapter
                    // give null and are skipped.
                    final MediationAdapterBase adapter = AdapterRegistry.createAdapter(network.getKey());
                    if (adapter == null) continue;
                    adapter.mUid = mUid;
                    adapter.construct(activity, mUnitId, info, network, new DownloadCallback() {
                        @Override
                        public void result(boolean isSuccess) {
                            // Only success records the adapter; either outcome wakes the waiting
                            // worker.
                            if (isSuccess) mMediationAdapter = adapter;
                            executor.notifyResult();
                        }
                    }, callback);
                    adapter.init();
                    // Blocks this worker for up to 30000 ms (30 s) waiting for the adapter's
                    // result. The download callback calls executor.notifyResult() to end the wait early.
                    executor.waitForResult(30000);
                    // For example, with networks A, B and C: A fails and is deleted, B succeeds
                    // within 30 s and is kept, the loop breaks, and C is never created.
                    if (mMediationAdapter != null) {
                        Vlog.d("Create Adapter succeed." + mMediationAdapter);
                        break;
                    } else {
                        // A failed or timed-out adapter is torn down and its callback dropped. A
                        // late result then cannot assign it, and one that came before the drop is
                        // undone.
                        adapter.deleteAdapter();
                        adapter.clearCallback();
                        mMediationAdapter = null;
                    }
                }
                // Reached after a success or after every candidate has failed; an empty list gets
                // here at once and is reported as a failure.
                sendLoadCallback(activity);
            }
        });
    }

    private void sendLoadCallback(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so a listener that calls loadAd from
                // onLoadFailed is not rejected.
                mIsLoading = false;
                if (mMediationAdapter != null) {
                    if (mZaldatraAdListener != null)
                        mZaldatraAdListener.onLoadCompleted();
                } else {
                    // With no adapter, the error depends on connectivity: 600 (network error) when
                    // offline, 601 (no fill) when connected.
                    if (!ZaldatraNetworkReceiver.isConnect()) {
                        if (mZaldatraAdListener != null)
                            mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_NETWORK_ERROR.getCode(),
                                    ZaldatraError.KEY_NETWORK_ERROR.getMessage());
                    } else {
                        if (mZaldatraAdListener != null)
                            mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_NO_FILL_ERROR.getCode(),
                                    ZaldatraError.KEY_NO_FILL_ERROR.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Deletes the current adapter and forgets it; does nothing when there is none.
     */
    private void clearAdapter() {
        if (mMediationAdapter != null) {
            mMediationAdapter.deleteAdapter();
            mMediationAdapter = null;
        }
    }

    public void showAd() {
        // Sends TRACKING_REQUEST whenever an adapter exists, even if it turns out not ready.
        if (mMediationAdapter != null)
            mMediationAdapter.sendTracking(MediationAdapterBase.TRACKING_REQUEST);
        if (isReady())
            mMediationAdapter.showAd();
        else if (mZaldatraAdListener != null)
            mZaldatraAdListener.onShowFailed();
    }

    public boolean isReady() {
        Vlog.v("adapter:" + mMediationAdapter);
        // Ready needs both a kept adapter and its own canShow.
        return (mMediationAdapter != null && mMediationAdapter.canShow());
    }

    public void resume(Activity activity) {
        // The new activity replaces the stored one that the next loadAd uses, and the receiver is
        // registered again if pause removed it.
        mActivityReference = new WeakReference<>(activity);
        registerReceiver(activity);
        if (mMediationAdapter != null)
            mMediationAdapter.resume(activity);
    }

    public void start(Activity activity) {
        if (mMediationAdapter != null)
            mMediationAdapter.start(activity);
    }

    public void pause(Activity activity) {
        // The receiver is static, so pausing any instance unregisters it for all units.
        unRegisterReceiver(activity);
        if (mMediationAdapter != null)
            mMediationAdapter.pause(activity);
    }

    public void stop(Activity activity) {
        if (mMediationAdapter != null)
            mMediationAdapter.stop(activity);
    }

    public void destroy(Activity activity) {
        if (mMediationAdapter != null)
            mMediationAdapter.destroy(activity);
    }

    public void setListener(ZaldatraListener listener) {
        mZaldatraAdListener = listener;
    }

    public void removeListener() {
        mZaldatraAdListener = null;
    }

    public void setAutoReload(boolean enable) {
        mAutoReload = enable;
    }

    /**
     * Shared executors are shut down and the receiver unregistered only when this was the last
     * instance. The stored weak activity may be null, in which case the receiver is left
     * registered.
     */
    public void release() {
        mIsLoading = false;
        clearAdapter();
        sInstanceMap.remove(mUnitId);
        if (sInstanceMap.isEmpty()) {
            AdapterExecutor.shutdown();
            HttpExecutor.shutdown();
            unRegisterReceiver(mActivityReference.get());
        }
    }

    public void setUserId(String userId) {
        // Null becomes empty. The current adapter is updated too, so its later tracking carries
        // the new id.
        if (userId == null) userId = "";
        mUid = userId;
        if (mMediationAdapter != null)
            mMediationAdapter.mUid = userId;
    }

    /**
     * Adapter load outcome, delivered through the main-thread handler in MediationAdapterBase.
     */
    interface DownloadCallback {
        void result(boolean isSuccess);
    }

    /**
     * Play events relayed from the adapter to ZaldatraListener.
     */
    interface VideoPlayCallback {
        void showStart();

        void showFinish();

        void showFailed();

        void rewardVerify(String currencyName, int currencyAmount);
    }
}
