/*
 * Hands out one lazily created executor with five core and five maximum threads. PoolExecutor
 * wraps a ThreadPoolExecutor that it builds on the first execute and rebuilds after a shutdown, so
 * callers can keep submitting to the same wrapper. execute and shutdown are synchronized on the
 * wrapper, so a rebuild can't race a shutdown.
 */
package smit.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 可共享线程池
 */
public class ThreadPools {

    private static Object poolLock = new Object();
    private static PoolExecutor pool;

    private static Object sharedPoolLock = new Object();
    private static PoolExecutor sharedPool = null;

    private static Object backupPoolLock = new Object();
    private static PoolExecutor backupPool = null;

    public static PoolExecutor getPool() {
        synchronized (poolLock) {
            if (pool == null) {
                // The third argument is keep-alive in milliseconds. With core equal to max, no
                // threads beyond the core five are ever created for it to apply to.
                pool = new PoolExecutor(5, 5, 5);
            }
            return pool;
        }
    }

    private static Map<String, PoolExecutor> poolsByName = new HashMap<>();
    private static Object mapLock = new Object();

    /**
     * 线程池
     */
    public static class PoolExecutor {

        private ThreadPoolExecutor executor;
        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveMillis;

        private PoolExecutor(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveMillis = keepAliveMillis;
        }

        public synchronized void execute(Runnable command) {
            if (command == null) {
                return;
            }
            // The executor is built on first use and again after shutdown. Its unbounded queue
            // makes tasks beyond five running ones wait rather than be rejected.
            if (executor == null || executor.isShutdown()) {
                // 初始化线程池
                executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, TimeUnit.MILLISECONDS,
                        // 使用无界阻塞队列
                        new LinkedBlockingQueue<>(),
                        Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy());
            }
            executor.execute(command);
        }

        /**
         * 关闭线程池
         */
        public synchronized void shutdown() {
            // Skips the call when there is no executor or it has fully terminated. Queued tasks
            // still finish, and the next execute builds a new executor.
            if (executor != null && (!executor.isShutdown() || executor.isTerminating())) {
                executor.shutdown();
            }
        }
    }
}
