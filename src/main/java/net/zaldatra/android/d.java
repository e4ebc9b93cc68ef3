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
class d {
    private static d sInstance;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    static synchronized d b() {
        if (sInstance == null) sInstance = new d();
        return sInstance;
    }

    static synchronized void a() {
        if (sInstance != null) {
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    /**
     * The callback gets (result, null), or (null, exception) whose cause is a g when the server
     * answers an error. A cancelled request calls nothing back.
     */
    <T> Future<?> a(final d_2<T> request, final a<T> callback) {
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception exception = null;
                try {
                    result = request.mParser.b(fetch(request.mRequest.a()));
                } catch (IOException | g e) {
                    exception = new ExecutionException(e);
                }
                if (Thread.currentThread().isInterrupted()) return;
                callback.a(result, exception);
            }
        });
    }

    private static byte[] fetch(String url) throws IOException, g {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                InputStream error = connection.getErrorStream();
                throw new g(status, error == null ? connection.getResponseMessage()
                        : new String(read(error), "UTF-8").trim());
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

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

    static class d_2<T> {
        final h mRequest;
        final e<T> mParser;

        d_2(h request, e<T> parser) {
            mRequest = request;
            mParser = parser;
        }
    }

    interface e<T> {
        T b(byte[] body);
    }

    interface a<T> {
        void a(T result, Exception exception);
    }
}
