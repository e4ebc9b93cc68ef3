/*
 * Holds one unit's configuration as MediationParser built it and can be written to a Parcel and
 * rebuilt from one. writeToParcel and CREATOR must keep the same field order: four strings, an
 * int, then the typed list of networks. Each AdNetworkData writes its credentials as JSON text and
 * parses them back.
 */
package net.zaldatra.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mediation response of one unit; its networks are kept in the server's order.
 */
class ZaldatraResponse implements Parcelable {
    private final String mAdType;
    private final String mTransactionId;
    private final String mTrackingUrl;
    private final String mCurrencyName;
    private final int mCurrencyAmount;
    /**
     * The list passed in is kept as it is, in the server's order, not copied.
     */
    private final List<AdNetworkData> mNetworks;

    ZaldatraResponse(String adType, String transactionId, String trackingUrl, String currencyName, int currencyAmount,
      List<AdNetworkData> networks) {
        mAdType = adType;
        mTransactionId = transactionId;
        mTrackingUrl = trackingUrl;
        mCurrencyName = currencyName;
        mCurrencyAmount = currencyAmount;
        mNetworks = networks;
    }

    String getAdType() {
        return mAdType;
    }

    String getTransactionId() {
        return mTransactionId;
    }

    String getTrackingUrl() {
        return mTrackingUrl;
    }

    String getCurrencyName() {
        return mCurrencyName;
    }

    int getCurrencyAmount() {
        return mCurrencyAmount;
    }

    List<AdNetworkData> getAdNetworkDataList() {
        return mNetworks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAdType);
        dest.writeString(mTransactionId);
        dest.writeString(mTrackingUrl);
        dest.writeString(mCurrencyName);
        dest.writeInt(mCurrencyAmount);
        // Writes each network through AdNetworkData.writeToParcel; the read at createFromParcel
        // relies on it coming after the int.
        dest.writeTypedList(mNetworks);
    }

    public static final Creator<ZaldatraResponse> CREATOR = new Creator<ZaldatraResponse>() {
        @Override
        public ZaldatraResponse createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four readString calls return adType,
            // transactionId, trackingUrl and currencyName in the order they were written.
            return new ZaldatraResponse(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(),
                    in.createTypedArrayList(AdNetworkData.CREATOR));
        }

        @Override
        public ZaldatraResponse[] newArray(int size) {
            return new ZaldatraResponse[size];
        }
    };

    /**
     * One network of the response.
     */
    static class AdNetworkData implements Parcelable {
        private final int mId;
        private final String mKey;
        private final JSONObject mCredentials;

        AdNetworkData(int id, String key, JSONObject credentials) {
            mId = id;
            mKey = key;
            mCredentials = credentials;
        }

        int getId() {
            return mId;
        }

        String getKey() {
            return mKey;
        }

        JSONObject getCredentials() {
            return mCredentials;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mId);
            dest.writeString(mKey);
            // Credentials travel as their JSON text, so a null mCredentials cannot be written.
            dest.writeString(mCredentials.toString());
        }

        public static final Creator<AdNetworkData> CREATOR = new Creator<AdNetworkData>() {
            @Override
            public AdNetworkData createFromParcel(Parcel in) {
                // id and key are read first, matching the write order, before the credentials
                // text.
                int id = in.readInt();
                String key = in.readString();
                try {
                    // Reparses the text, so {"appId":"a"} comes back as an equal object; a
                    // JSONException cannot leave createFromParcel as a checked exception and is
                    // rethrown unchecked.
                    return new AdNetworkData(id, key, new JSONObject(in.readString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public AdNetworkData[] newArray(int size) {
                return new AdNetworkData[size];
            }
        };
    }
}
