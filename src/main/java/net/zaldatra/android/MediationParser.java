/*
 * Turns the server's configuration JSON into a ZaldatraResponse and keeps the networks in array
 * order. A missing networks array, adType, transactionId or trackingUrl, or a network without id,
 * key or credentials object, throws JSONException.
 */
package net.zaldatra.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the server's JSON body into a ZaldatraResponse.
 */
class MediationParser {
    ZaldatraResponse parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONArray networks = json.getJSONArray("networks");
        List<ZaldatraResponse.AdNetworkData> list = new ArrayList<>();
        for (int n = 0; n < networks.length(); n++) {
            JSONObject network = networks.getJSONObject(n);
            list.add(new ZaldatraResponse.AdNetworkData(network.getInt("id"), network.getString("key"),
                    network.getJSONObject("credentials")));
        }
        // currencyName and currencyAmount are optional: when absent, optString gives "" and optInt
        // gives 0, as for an interstitial unit.
        return new ZaldatraResponse(json.getString("adType"), json.getString("transactionId"), json.getString("trackingUrl"),
                json.optString("currencyName"), json.optInt("currencyAmount"), list);
    }
}
