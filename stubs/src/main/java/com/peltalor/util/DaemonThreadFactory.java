/* Stand-in for the maker's com.peltalor.util library (absent from this source): makes named daemon threads and periodic daemon timers. */
package com.peltalor.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DaemonThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public DaemonThreadFactory(String name) {
        this.name = name;
    }

    public Thread newThread(Runnable r) {
        int n = count.incrementAndGet();
        Thread t = new Thread(r, n == 1 ? name : name + "-" + n);
        t.setDaemon(true);
        return t;
    }

    /**
     * Runs the task on its own daemon thread, first after initialDelay and then every period
     * milliseconds. shutdownNow() on the result stops it.
     */
    public static ScheduledExecutorService newTimer(Runnable task, String name, long initialDelay, long period) {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(name));
        timer.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
        return timer;
    }
}
