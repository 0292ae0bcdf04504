/*
 * Supplies one lazily built, process-wide task executor. getPool creates the TaskExecutor on its
 * first call, sizing it from the processor count. The TaskExecutor in turn builds its
 * ThreadPoolExecutor only on the first execute, and again whenever the previous one has been shut
 * down. Both lazy steps use double-checked locking on the same string constant.
 */
package com.cynotro.common.tool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    private static volatile TaskExecutor pool;
    private static final String LOCK = ThreadPoolManager.class.getSimpleName();

    public static TaskExecutor getPool() {
        if (pool == null) {
            synchronized (LOCK) {
                if (pool == null) {
                    int corePoolSize = Runtime.getRuntime().availableProcessors();
                    // Core threads equal the processor count, and the maximum is three times that
                    // but at least 10; e.g. 4 cores give 4 and 12, and 2 cores give 2 and 10.
                    // Keep-alive is 15000 ms.
                    int maximumPoolSize = Math.max(corePoolSize * 3, 10);
                    pool = new TaskExecutor(corePoolSize, maximumPoolSize, 15 * 1000);
                }
            }
        }
        return pool;
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        NamedThreadFactory(int priority, String name) {
            this.priority = priority;
            group = Thread.currentThread().getThreadGroup();
            // POOL_NUMBER is static, so each factory instance gets its own number, giving thread
            // names such as jd-pool-1-thread-3.
            namePrefix = name + POOL_NUMBER.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status from the creating thread; forcing it off makes
            // pool threads keep the JVM alive like ordinary threads.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            t.setPriority(priority);
            return t;
        }
    }

    public static class TaskExecutor {
        private int corePoolSize;
        private int maximumPoolSize;
        private int keepAliveTime;
        private ThreadPoolExecutor executor;

        public TaskExecutor(int corePoolSize, int maximumPoolSize, int keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        private ThreadPoolExecutor createExecutor() {
            return new ThreadPoolExecutor(this.corePoolSize, this.maximumPoolSize,
                    this.keepAliveTime, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(
                            Thread.NORM_PRIORITY, "jd-pool-"),
                    new ThreadPoolExecutor.AbortPolicy());
        }

        public void execute(Runnable r) {
            if(r == null) {
                return; 
            }
            
            // A null task was already ignored above. The first check skips the lock in the common
            // case, and the second, inside the lock, stops two threads from both creating an
            // executor.
            if (executor == null || executor.isShutdown()) {
                synchronized (LOCK) {
                    if (executor == null || executor.isShutdown()) {
                        executor = createExecutor();
                        executor.allowCoreThreadTimeOut(false);
                    }
                }
            }
            executor.execute(r);
        }
    }
}
