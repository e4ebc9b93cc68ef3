package net.zaldatra.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The worker that tries the adapters: one background thread, which waits for each adapter's
 * result.
 */
class b {
    private static b sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Semaphore mResult = new Semaphore(0);

    static synchronized b a() {
        if (sInstance == null) sInstance = new b();
        return sInstance;
    }

    static synchronized void b() {
        if (sInstance != null) {
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    void a(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * Blocks until c() is called, or ms have passed. A c() that came before the wait ends it at once.
     */
    void a(long ms) {
        try {
            mResult.tryAcquire(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void c() {
        mResult.release();
    }
}
