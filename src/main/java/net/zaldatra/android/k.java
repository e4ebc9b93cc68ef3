package net.zaldatra.android;

import android.content.Context;
import android.net.Uri;

/**
 * One tracking request: the URL that reports it.
 */
class k {
    private final String mUrl;

    k(Context context, String unitId, String type, String trackingUrlBase, String transactionId,
      String networkId, String userId) {
        mUrl = Uri.parse(trackingUrlBase).buildUpon()
                .appendQueryParameter("unit_id", unitId)
                .appendQueryParameter("type", type)
                .appendQueryParameter("transaction_id", transactionId)
                .appendQueryParameter("network_id", networkId)
                .appendQueryParameter("user_id", userId)
                .build().toString();
    }

    String a() {
        return mUrl;
    }
}
