/*
 * Runs work on pooled daemon threads: every task's Runnable reaches THREAD_POOL_EXECUTOR, either
 * directly or queued through the shared SerialExecutor, which releases the next one only when the
 * previous finishes. The started flag allows a single run per instance, and the result crosses to
 * the main thread through a Handler.
 */
package android.common.threads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Like the platform AsyncTask: doInBackground runs on a worker thread, then onPostExecute runs on
 * the main thread, whichever thread started the task. execute() runs tasks one after another;
 * executeOnExecutor(THREAD_POOL_EXECUTOR) runs them side by side. A task runs only once.
 */
public abstract class BOAsyncTask<Params, Progress, Result>
{
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final ThreadFactory sThreadFactory = new ThreadFactory()
    {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r)
        {
            Thread thread = new Thread(r, "BOAsyncTask #" + mCount.getAndIncrement());
            // Daemon threads do not keep the JVM alive when it exits.
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * Keeps CPU_COUNT + 1 core threads and grows towards CPU_COUNT * 2 + 1 only once the 128-slot
     * queue is full; e.g. 4 cores give 5 core threads and up to 9, and a task beyond that is
     * rejected.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CPU_COUNT + 1, CPU_COUNT * 2 + 1, 1,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), sThreadFactory);

    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private final AtomicBoolean mStarted = new AtomicBoolean();

    /**
     * Hands one task at a time to the pool, in the order they came.
     */
    private static class SerialExecutor implements Executor
    {
        private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        private Runnable mActive;

        public synchronized void execute(final Runnable r)
        {
            mTasks.offer(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        r.run();
                    }
                    finally
                    {
                        // Scheduling in finally starts the next task even when this one throws.
                        scheduleNext();
                    }
                }
            });
            // mActive is null only when nothing is queued or running, so this call starts the
            // chain; otherwise the finishing task picks up the new one.
            if (mActive == null)
            {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext()
        {
            if ((mActive = mTasks.poll()) != null)
            {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result)
    {
    }

    public final BOAsyncTask<Params, Progress, Result> execute(Params... params)
    {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public final BOAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params)
    {
        // compareAndSet lets only the first call through, even when two threads call at once.
        if (!mStarted.compareAndSet(false, true))
        {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        exec.execute(new Runnable()
        {
            public void run()
            {
                final Result result = doInBackground(params);
                // If doInBackground throws, nothing is posted and onPostExecute never runs.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
