/*
 * Error codes and messages for ZaldatraListener.onLoadFailed. The public int constants let apps
 * compare codes, and the package-private instances pair each code with the message the SDK
 * reports.
 */
package net.zaldatra.android;

/**
 * Classes that describe callback error.
 */
public class ZaldatraError {
    public static final int NETWORK_ERROR = 600;
    public static final int NO_FILL_ERROR = 601;
    public static final int ACTIVITY_IS_NULL = 602;
    static final ZaldatraError KEY_NETWORK_ERROR = new ZaldatraError(NETWORK_ERROR, "Network error.");
    static final ZaldatraError KEY_NO_FILL_ERROR = new ZaldatraError(NO_FILL_ERROR, "No fill from ad server.");
    static final ZaldatraError KEY_ACTIVITY_IS_NULL = new ZaldatraError(ACTIVITY_IS_NULL, "Activity is null.");
    private final int mCode;
    private final String mMessage;

    private ZaldatraError(int code, String message) {
        this.mCode = code;
        this.mMessage = message;
    }

    int getCode() {
        return mCode;
    }

    String getMessage() {
        return mMessage;
    }
}
