package net.zaldatra.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends tracking requests; those made while offline are kept until the connection returns.
 */
class c {
    private static final List<k> sPending = new ArrayList<>();

    private c() {}

    static void a(final k request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.a()).openConnection();
                    Vlog.d("Tracking " + connection.getResponseCode() + ": " + request.a());
                    connection.disconnect();
                } catch (IOException e) {
                    Vlog.w("Tracking failed: " + e);
                }
            }
        }).start();
    }

    static synchronized void b(k request) {
        sPending.add(request);
    }

    static synchronized void a() {
        for (k request : sPending) a(request);
        sPending.clear();
    }
}
