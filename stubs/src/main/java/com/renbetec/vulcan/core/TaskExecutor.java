/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): its task executor runs on the app's own pool, AsyncTask.THREAD_POOL_EXECUTOR. */
package com.renbetec.vulcan.core;

import com.renbetec.baselib.core.AsyncTask;

import java.util.concurrent.Executor;

public class TaskExecutor implements Executor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
