/*
 * Runs callbacks on one static thread pool that every caller in the process shares. Each call to
 * execute wraps the callback and its arguments in a TaskRunnable and hands it to the pool. The
 * pool keeps five core threads and queues up to ten more tasks. It starts extra threads, up to
 * 128, only while that queue is full.
 */
package ru.raltenor.utils.prefs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskRunner {
    public interface TaskCallback {
        void run(Object... args);
    }

    /**
     * Wraps a callback with its arguments so it can be queued as a Runnable.
     */
    private static class TaskRunnable implements Runnable {
        private volatile TaskCallback callback;
        private volatile Object[] args;

        TaskRunnable(TaskCallback callback, Object... args) {
            this.callback = callback;
            this.args = args;
        }

        @Override
        public void run() {
            callback.run(args);
        }
    }

    private static final BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Thread names are "AsyncTask #1", "AsyncTask #2" and so on, counted once for the
            // whole process.
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    };

    /**
     * Extra threads beyond the five core ones stop after one idle second. When 128 threads are
     * busy and the queue is full, the default rejection policy makes execute throw
     * RejectedExecutionException.
     */
    private static final Executor executor = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, workQueue, threadFactory) {
        @Override
        public void execute(Runnable command) {
            super.execute(command);
        }
    };

    /**
     * The arguments reach callback.run exactly as they were passed in.
     */
    public static void execute(TaskCallback callback, Object... args) {
        executor.execute(new TaskRunnable(callback, args));
    }
}
