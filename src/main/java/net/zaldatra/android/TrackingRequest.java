/*
 * Builds the URL of one tracking event by appending unit id, event type, transaction id, network
 * id and user id as query parameters to the tracking base given by the response.
 */
package net.zaldatra.android;

import android.content.Context;
import android.net.Uri;

/**
 * One tracking request: the URL that reports it.
 */
class TrackingRequest {
    private final String mUrl;

    TrackingRequest(Context context, String unitId, String type, String trackingUrlBase, String transactionId,
      String networkId, String userId) {
        // Uri.Builder encodes each value and adds it after any query already in trackingUrlBase.
        mUrl = Uri.parse(trackingUrlBase).buildUpon()
                .appendQueryParameter("unit_id", unitId)
                .appendQueryParameter("type", type)
                .appendQueryParameter("transaction_id", transactionId)
                .appendQueryParameter("network_id", networkId)
                .appendQueryParameter("user_id", userId)
                .build().toString();
    }

    String getUrl() {
        return mUrl;
    }
}
