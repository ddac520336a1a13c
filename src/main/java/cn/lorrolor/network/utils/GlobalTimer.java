package cn.lorrolor.network.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a runnable every delay, off the UI thread, until it is removed. Adding a runnable that is
 * already scheduled keeps its one schedule.
 */
public class GlobalTimer {
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "GlobalTimer");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    public static synchronized void addRunnable(Runnable runnable, long delayMs) {
        if (scheduled.containsKey(runnable)) {
            return;
        }
        scheduled.put(runnable, timer.scheduleWithFixedDelay(runnable, delayMs, delayMs, TimeUnit.MILLISECONDS));
    }

    public static synchronized void removeRunnable(Runnable runnable) {
        ScheduledFuture<?> future = scheduled.remove(runnable);
        if (future != null) {
            future.cancel(false);
        }
    }
}
