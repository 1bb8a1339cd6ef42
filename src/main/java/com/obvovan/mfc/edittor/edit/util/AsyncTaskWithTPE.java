/*
 * Runs doInBackground at most once per instance on a shared pool of up to five worker threads,
 * then hands the result to the main thread's Handler, where finish chooses onCancelled or
 * onPostExecute by the cancelled flag. The FutureTask built in the constructor carries the work.
 * executeOnExecutor moves the status from PENDING to RUNNING, calls onPreExecute and queues that
 * task. The result is posted either by the callable's finally block or, for a task cancelled
 * before it started, by done().
 */
package com.obvovan.mfc.edittor.edit.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask whose background work runs on a thread pool (ThreadPoolExecutor) shared by all
 * tasks, so tasks run side by side. onPreExecute, onProgressUpdate, onPostExecute and onCancelled
 * run on the main thread.
 * The hooks onPreExecute2, onPostExecute2 and onCancelled4 are called from onPreExecute,
 * onPostExecute and onCancelled, so a subclass may override either form.
 */
public abstract class AsyncTaskWithTPE<Params, Progress, Result> {

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * Core and maximum sizes are equal and the queue is unbounded, so at most five tasks run at
     * once and later ones wait in the queue.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 5;
    private static final long KEEP_ALIVE_SECONDS = 10;

    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Idle threads, core ones included, end after ten seconds, so an unused pool holds no
        // threads.
        THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private static Handler mainHandler;

    /**
     * Volatile, so a status that finish sets on the main thread is seen by getStatus callers on
     * any thread.
     */
    private volatile Status status = Status.PENDING;
    /**
     * Set by cancel and also when doInBackground throws, so a failed task ends in onCancelled
     * rather than onPostExecute.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Tells done() whether the callable ran and has already posted its result.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final FutureTask<Result> future;
    private Params[] params;

    public AsyncTaskWithTPE() {
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                // Set first so that done() does not post a second result for a task that started.
                taskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(params);
                } catch (Throwable t) {
                    // Because this flag is set, the finally block below still posts, and finish
                    // calls onCancelled(null).
                    cancelled.set(true);
                    throw t;
                } finally {
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                try {
                    // The future has completed when done() runs, so get does not block here; for a
                    // cancelled future it throws CancellationException.
                    Result result = get();
                    postResultIfNotInvoked(result);
                } catch (InterruptedException e) {
                    // the thread was interrupted while waiting; the result is handed on below
                } catch (ExecutionException e) {
                    // The result was already posted by the callable's finally block; the exception
                    // thrown by doInBackground is rethrown wrapped, on the worker thread.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // Cancelled before the callable ran. For example, cancel(false) on a task
                    // still in the queue: taskInvoked is false, finish(null) runs, and
                    // onCancelled(null) leads to onCancelled() and then onCancelled4().
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private static Handler getMainHandler() {
        synchronized (AsyncTaskWithTPE.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    private void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    private void postResult(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    /**
     * Runs on the main thread through postResult; the status becomes FINISHED only after the hook
     * returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    public final Status getStatus() {
        return status;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
        onPreExecute2();
    }

    protected void onPreExecute2() {
    }

    protected void onPostExecute(Result result) {
        onPostExecute2(result);
    }

    protected void onPostExecute2(Result result) {
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
        onCancelled4();
    }

    protected void onCancelled4() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * The flag is set before future.cancel and stays set even when that returns false, so a result
     * already posted but not yet finished goes to onCancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * Runs the task on the shared thread pool.
     */
    @SafeVarargs
    public final AsyncTaskWithTPE<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Same as {@link #execute(Object[])}.
     */
    @SafeVarargs
    public final AsyncTaskWithTPE<Params, Progress, Result> executeTask(Params... params) {
        return execute(params);
    }

    @SafeVarargs
    public final AsyncTaskWithTPE<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // A second call always throws, whether the task is running or finished, so an instance
        // cannot be reused.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                default:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        status = Status.RUNNING;
        // Runs on the calling thread before the task is queued, so it finishes before
        // doInBackground starts.
        onPreExecute();
        // Must be set before the task is queued, because the callable reads it on the worker
        // thread.
        this.params = params;
        exec.execute(future);
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Checked at publish time: values published after cancel are dropped, while values posted
        // earlier still reach onProgressUpdate.
        if (!isCancelled()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }
}
