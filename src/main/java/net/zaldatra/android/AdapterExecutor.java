package net.zaldatra.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The worker that tries the adapters: one background thread, which waits for each adapter's
 * result.
 */
class AdapterExecutor {
    private static AdapterExecutor sInstance;
    /**
     * One thread, so adapters are tried one at a time, in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Starts with no permits. Two notifyResult() calls before a wait leave one permit, so the next
     * wait also returns at once.
     */
    private final Semaphore mResult = new Semaphore(0);

    static synchronized AdapterExecutor getInstance() {
        if (sInstance == null) sInstance = new AdapterExecutor();
        return sInstance;
    }

    /**
     * shutdownNow interrupts the running task; the next getInstance() builds a new executor.
     */
    static synchronized void shutdown() {
        if (sInstance != null) {
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * Blocks until notifyResult() is called, or ms have passed. A notifyResult() that came before
     * the wait ends it at once.
     */
    void waitForResult(long ms) {
        try {
            mResult.tryAcquire(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the flag that shutdownNow set, so the task can see it.
            Thread.currentThread().interrupt();
        }
    }

    void notifyResult() {
        mResult.release();
    }
}
