/*
 * Runs one Runnable on a background thread after an optional delay. cancel() drops a run that has
 * not started and interrupts one that is running; a cancelled task never runs again, so callers
 * make a new task for the next load.
 */
package com.ralmefen.backend.helpers;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CancellableTask {

    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2);

    private final Runnable runnable;
    private Integer delayMs;
    private Future<?> future;
    private boolean cancelled;

    public CancellableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Milliseconds to wait after start(); null means no wait.
     */
    public void setDelay(Integer delayMs) {
        this.delayMs = delayMs;
    }

    public synchronized void start() {
        if (cancelled || future != null) {
            return;
        }
        future = EXECUTOR.schedule(runnable, delayMs == null ? 0 : delayMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }
}
