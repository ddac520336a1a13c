/*
 * Provides one process-wide cached thread pool, which adds a thread per concurrent task and reuses
 * idle ones. The SDK's uploads, logins and connects run on it, which keeps their blocking network
 * calls off the UI thread.
 */
package cn.lorrolor.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background thread pool.
 */
public class NtThreadPools {
    private static final NtThreadPools instance = new NtThreadPools();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NtThreadPools getInstance() {
        return instance;
    }

    public ExecutorService getThread() {
        return executor;
    }
}
