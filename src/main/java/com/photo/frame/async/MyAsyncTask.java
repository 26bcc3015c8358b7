/*
 * Each instance moves from PENDING to RUNNING on execute, and to FINISHED on the main thread once
 * the result has been delivered or dropped. A second call to execute throws.
 */
package com.photo.frame.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one shared worker thread; onPreExecute runs on the calling thread and
 * onPostExecute on the main thread, unless the task was cancelled.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * One thread is shared by every instance, so tasks run one at a time, in the order execute was
     * called.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;

    public abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // This only sets a flag: doInBackground keeps running, but its result is not delivered. It
        // returns false once the task has finished.
        return status != Status.FINISHED;
    }

    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (status != Status.PENDING) throw new IllegalStateException("Task already started");
        status = Status.RUNNING;
        onPreExecute();
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            main.post(() -> {
                if (!cancelled) onPostExecute(result);
                // FINISHED is set after delivery, so status still reads RUNNING during
                // onPostExecute.
                status = Status.FINISHED;
            });
        });
        return this;
    }
}
