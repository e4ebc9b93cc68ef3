/*
 * Sends tracking URLs. send starts a new thread per request, makes the request and logs the status
 * or the IO failure, and does not retry. addPending queues requests and sendPending hands the
 * whole queue to send and empties it; both lock the class, so no request is added halfway through
 * a flush.
 */
package net.zaldatra.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends tracking requests; those made while offline are kept until the connection returns.
 */
class TrackingSender {
    private static final List<TrackingRequest> sPending = new ArrayList<>();

    private TrackingSender() {}

    static void send(final TrackingRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    // getResponseCode performs the request; the body is never read.
                    Vlog.d("Tracking " + connection.getResponseCode() + ": " + request.getUrl());
                    connection.disconnect();
                } catch (IOException e) {
                    Vlog.w("Tracking failed: " + e);
                }
            }
        }).start();
    }

    static synchronized void addPending(TrackingRequest request) {
        sPending.add(request);
    }

    static synchronized void sendPending() {
        for (TrackingRequest request : sPending) send(request);
        // Clears right after starting the sends, so a request that then fails is not queued again.
        sPending.clear();
    }
}
