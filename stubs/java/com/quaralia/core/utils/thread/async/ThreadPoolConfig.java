// Stand-in for the platform framework's ThreadPoolConfig: a named fixed pool whose idle threads end.
package com.quaralia.core.utils.thread.async;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolConfig
{
    private final ThreadPoolExecutor executor;

    private ThreadPoolConfig(String name, int threads, int queueSize) {
        AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(threads, threads, 1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(queueSize), run -> new Thread(run, name + "-" + count.incrementAndGet()));
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolConfig buildFixed(String name, int threads, int queueSize) {
        return new ThreadPoolConfig(name, threads, queueSize);
    }

    ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
