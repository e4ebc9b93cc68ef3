package net.zaldatra.android;

import android.content.Context;
import android.net.Uri;

/**
 * The configuration request of one unit. The server's address is the string resource
 * zaldatra_server_url, which an app can override.
 */
class MediationConfigurationRequest {
    private final String mUrl;

    MediationConfigurationRequest(Context context, String unitId) {
        // "config" becomes a new path segment after the base's path and the unit id is
        // query-encoded; a base ending in /api gives /api/config?unit_id=<id>.
        mUrl = Uri.parse(context.getString(R.string.zaldatra_server_url)).buildUpon()
                .appendPath("config").appendQueryParameter("unit_id", unitId).build().toString();
    }

    String getUrl() {
        return mUrl;
    }
}
