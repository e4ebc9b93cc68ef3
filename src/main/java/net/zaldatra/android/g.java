package net.zaldatra.android;

/**
 * The server's error answer: its HTTP status and message.
 */
class g extends Exception {
    final int a;
    final String b;

    g(int code, String message) {
        super(code + " " + message);
        a = code;
        b = message;
    }
}
