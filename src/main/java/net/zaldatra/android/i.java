package net.zaldatra.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mediation response of one unit; its networks are kept in the server's order.
 */
class i implements Parcelable {
    private final String mAdType;
    private final String mTransactionId;
    private final String mTrackingUrl;
    private final String mCurrencyName;
    private final int mCurrencyAmount;
    private final List<a> mNetworks;

    i(String adType, String transactionId, String trackingUrl, String currencyName, int currencyAmount,
      List<a> networks) {
        mAdType = adType;
        mTransactionId = transactionId;
        mTrackingUrl = trackingUrl;
        mCurrencyName = currencyName;
        mCurrencyAmount = currencyAmount;
        mNetworks = networks;
    }

    String a() {
        return mAdType;
    }

    String b() {
        return mTransactionId;
    }

    String c() {
        return mTrackingUrl;
    }

    String d() {
        return mCurrencyName;
    }

    int e() {
        return mCurrencyAmount;
    }

    List<a> f() {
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
        dest.writeTypedList(mNetworks);
    }

    public static final Creator<i> CREATOR = new Creator<i>() {
        @Override
        public i createFromParcel(Parcel in) {
            return new i(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(),
                    in.createTypedArrayList(a.CREATOR));
        }

        @Override
        public i[] newArray(int size) {
            return new i[size];
        }
    };

    /**
     * One network of the response.
     */
    static class a implements Parcelable {
        private final int mId;
        private final String mKey;
        private final JSONObject mCredentials;

        a(int id, String key, JSONObject credentials) {
            mId = id;
            mKey = key;
            mCredentials = credentials;
        }

        int a() {
            return mId;
        }

        String b() {
            return mKey;
        }

        JSONObject c() {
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
            dest.writeString(mCredentials.toString());
        }

        public static final Creator<a> CREATOR = new Creator<a>() {
            @Override
            public a createFromParcel(Parcel in) {
                int id = in.readInt();
                String key = in.readString();
                try {
                    return new a(id, key, new JSONObject(in.readString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public a[] newArray(int size) {
                return new a[size];
            }
        };
    }
}
