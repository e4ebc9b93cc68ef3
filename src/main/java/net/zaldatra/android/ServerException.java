package net.zaldatra.android;

/**
 * The server's error answer: its HTTP status and message.
 */
class ServerException extends Exception {
    final int mCode;
    final String mMessage;

    ServerException(int code, String message) {
        // The message joins both, e.g. 404 and "Not Found" give "404 Not Found".
        super(code + " " + message);
        mCode = code;
        mMessage = message;
    }
}
