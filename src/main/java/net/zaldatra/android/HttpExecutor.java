/*
 * Fetches a unit's configuration on a shared cached thread pool. execute submits a job that GETs
 * the Task's request URL, passes the body bytes to the Task's parser, and reports to the Callback
 * on the pool thread. getInstance creates the singleton lazily; shutdown stops its threads and
 * drops it, so the next getInstance builds a fresh pool. A non-200 answer becomes a
 * ServerException that holds the status and the error text.
 */
package net.zaldatra.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The HTTP executor: runs a request and its parser off the main thread.
 */
class HttpExecutor {
    private static HttpExecutor sInstance;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    static synchronized HttpExecutor getInstance() {
        if (sInstance == null) sInstance = new HttpExecutor();
        return sInstance;
    }

    static synchronized void shutdown() {
        if (sInstance != null) {
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    /**
     * The callback gets (result, null), or (null, exception) whose cause is a ServerException when the server
     * answers an error. A cancelled request calls nothing back.
     */
    <T> Future<?> execute(final Task<T> request, final Callback<T> callback) {
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception exception = null;
                try {
                    result = request.mParser.parse(fetch(request.mRequest.getUrl()));
                } catch (IOException | ServerException e) {
                    // Both failure kinds are wrapped, so a callback unwraps getCause() to tell an
                    // HTTP status from a network error.
                    exception = new ExecutionException(e);
                }
                // shutdownNow or Future.cancel(true) interrupt the worker; checking here keeps a
                // cancelled job silent even when its fetch had already finished.
                if (Thread.currentThread().isInterrupted()) return;
                callback.onComplete(result, exception);
            }
        });
    }

    private static byte[] fetch(String url) throws IOException, ServerException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                InputStream error = connection.getErrorStream();
                // With an error body, the message is that body decoded as UTF-8 and trimmed: a 404
                // with body "unit not found\n" gives mCode 404 and the exception text "404 unit
                // not found"; without one, the HTTP status message is used.
                throw new ServerException(status, error == null ? connection.getResponseMessage()
                        : new String(read(error), "UTF-8").trim());
            }
            return read(connection.getInputStream());
        } finally {
            // Runs on both the normal return and a throw, so each fetch releases its connection.
            connection.disconnect();
        }
    }

    /**
     * Reads until end of stream in 4096-byte chunks and closes the stream in every case, including
     * a read failure.
     */
    static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Pairs one request with the parser of its body, so execute needs no knowledge of the result
     * type.
     */
    static class Task<T> {
        final MediationConfigurationRequest mRequest;
        final Parser<T> mParser;

        Task(MediationConfigurationRequest request, Parser<T> parser) {
            mRequest = request;
            mParser = parser;
        }
    }

    interface Parser<T> {
        T parse(byte[] body);
    }

    interface Callback<T> {
        void onComplete(T result, Exception exception);
    }
}
