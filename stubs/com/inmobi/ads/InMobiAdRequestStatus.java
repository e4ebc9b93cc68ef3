/*
 * Stand-in for the InMobi SDK, which no registry serves: only what InMobiAdapter calls. It serves
 * no ads; it reports through the interstitial listener, later on the main thread, as the SDK does.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        REQUEST_INVALID
    }

    private final StatusCode mStatusCode;
    private final String mMessage;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        mStatusCode = statusCode;
        mMessage = message;
    }

    public StatusCode getStatusCode() {
        return mStatusCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
