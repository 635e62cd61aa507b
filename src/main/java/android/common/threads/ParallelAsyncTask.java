/*
 * Starts background tasks on THREAD_POOL_EXECUTOR so they run concurrently on Honeycomb and later,
 * and falls back to plain execute on older platform versions.
 */
package android.common.threads;

import android.annotation.TargetApi;
import android.os.Build;

public abstract class ParallelAsyncTask extends BOAsyncTask<Void, Void, Void>
{
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void parallelExecute()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
        else
        {
            execute();
        }
    }

    /**
     * Applies the same version check as parallelExecute to any task, forwarding its parameters
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeAsyncTask(BOAsyncTask<T, ?, ?> asyncTask, T... params)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        }
        else
        {
            asyncTask.execute(params);
        }
    }
}
