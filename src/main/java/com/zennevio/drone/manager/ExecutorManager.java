/*
 * An eagerly created singleton wrapping one cached thread pool, which starts threads on demand and
 * reuses idle ones for submitted tasks.
 */
package com.zennevio.drone.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ExecutorManager {
    private static final ExecutorManager instance = new ExecutorManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ExecutorManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
