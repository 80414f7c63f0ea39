/*
 * Wraps one process-wide ScheduledExecutorService of two daemon threads named hn-schedule. It
 * hands each task straight to that executor and returns the future that cancelTask later takes.
 */
package cn.calsaza.nativeui.common.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's scheduled tasks run on one shared pool.
 */
public class ScheduleThreadPoolManager {
    private static final ScheduleThreadPoolManager INSTANCE = new ScheduleThreadPoolManager();

    /**
     * The threads are daemons, so they do not keep the process alive. This class never shuts the
     * pool down.
     */
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "hn-schedule");
        t.setDaemon(true);
        return t;
    });

    public static ScheduleThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * If a run throws, later runs are suppressed, as with any ScheduledExecutorService.
     */
    public ScheduledFuture scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return pool.scheduleAtFixedRate(task, initialDelay, period, unit);
    }

    public ScheduledFuture scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
        return pool.scheduleWithFixedDelay(task, initialDelay, delay, unit);
    }

    /**
     * Cancels a task; a null or finished one is left alone.
     */
    public void cancelTask(ScheduledFuture future) {
        if (future != null && !future.isDone()) {
            // Passing false lets a run already in progress finish; only later runs stop.
            future.cancel(false);
        }
    }
}
