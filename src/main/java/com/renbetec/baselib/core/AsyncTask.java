package com.renbetec.baselib.core;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides process-wide executors: a bounded parallel pool, and a serial executor that feeds that
 * pool one task at a time.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR;

    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order.  This serialization is global to a particular process.
     */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;


    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named "AsyncTask #1", "AsyncTask #2" and so on, in creation order.
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);


    static {
        // Core 3, max 5, and idle threads above the core stop after 1 second. Threads beyond 3
        // start only once the 128-slot queue is full. With 5 running and 128 queued, further
        // execute calls throw RejectedExecutionException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 1,
                TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
        THREAD_POOL_EXECUTOR = executor;
    }


    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }


    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order. This serialization is global to a particular process.
     */
    private static class SerialExecutor implements Executor {

        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        @Override
        public synchronized void execute(final Runnable command) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    // The finally keeps the chain moving when a task throws, so one failure does
                    // not stall the tasks queued after it.
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // mActive is null only when nothing is running. Otherwise the running task's finally
            // schedules the next one.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }

    }

}
