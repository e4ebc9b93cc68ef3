/*
 * Caches the active network's type name in static state. The cache is refreshed by this receiver
 * on each connectivity broadcast and by the Context overload of isConnect, and other code reads it
 * through the no-argument isConnect and getNetworkName. When a broadcast leaves the device
 * connected, pending tracking is sent.
 */
package net.zaldatra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 接続状態の変化を受け取り、現在のネットワーク名を記録するReceiver。
 */
public class ZaldatraNetworkReceiver extends BroadcastReceiver {

    private final static String UNCONNECTED = "unconnected";
    /**
     * Null until connectivityCheck first runs, so the no-argument isConnect needs an earlier check
     * or broadcast, because it calls equals on this field.
     */
    private static String sLastNetworkName;

    static boolean isConnect(Context context) {
        connectivityCheck(context);
        return isConnect();
    }

    public static boolean isConnect() {
        return !sLastNetworkName.equals(UNCONNECTED);
    }

    static String getNetworkName() {
        return sLastNetworkName;
    }

    private static void setLastNetwokName(String lastNetwokName) {
        sLastNetworkName = lastNetwokName;
    }

    private static void connectivityCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        if (activeInfo !=  null) {
            // The type name is a label such as WIFI or MOBILE.
            setLastNetwokName(activeInfo.getTypeName());
        } else {
            setLastNetwokName(UNCONNECTED);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connectivityCheck(context);
        Vlog.d("Connectivity changed. Current network is : " + getNetworkName());
        // TrackingSender.sendPending() runs only on a change that leaves the device connected, not when it goes offline.
        if (isConnect()) {
            TrackingSender.sendPending();
        }
    }
}
