/*
 * Runs downloads for tasks on one background thread started at construction. addTask puts a task
 * into the high-priority list and takes it out of the low table by URL; removeTask pulls it from
 * the high list by id and parks it in the low table by URL. The thread takes tasks oldest-first
 * and reports a cache hit through the task's listener; otherwise it fetches the URL over HTTP into
 * the cache. shutdown interrupts the thread to stop it.
 */
package android.common.download;

import android.common.cache.BaseCache;
import android.common.exception.ApplicationException;
import android.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载管理器
 */
public class DownloadManager {

    /**
     * Static, so one lock serialises addTask and removeTask across every manager instance.
     */
    private static Object _sync = new Object();
    private BaseCache _cache;
    private Thread _downloadThread;
    private DownloadHighList _high;
    /**
     * Keyed by URL, so two tasks with the same URL share one entry and a later put replaces the
     * earlier one.
     */
    private Hashtable<String, DownloadTask> _low;

    public DownloadManager(BaseCache cache) {
        if (cache == null) {
            throw new IllegalArgumentException("cache cannot be null.");
        }

        this._cache = cache;
        initialize();
    }

    private void initialize() {
        _high = new DownloadHighList();
        _low = new Hashtable<String, DownloadTask>();
        _downloadThread = new Thread(new DownloadThread());
        _downloadThread.start();
    }

    public void addTask(DownloadTask downloadTask) {
        synchronized (_sync) {
            if (_low.containsKey(downloadTask.url)) {
                _low.remove(downloadTask.url);
            }

            _high.add(downloadTask);
        }
    }

    public void removeTask(DownloadTask downloadTask) {
        synchronized (_sync) {
            // Removing an id that is not in the high list changes nothing there, yet the task is
            // still put in the low table.
            _high.remove(downloadTask);
            _low.put(downloadTask.url, downloadTask); // 移到低优先级队列
        }
    }

    public void shutdown() {
        _downloadThread.interrupt();
    }

    public void setDownloadCache(BaseCache downloadCache) {
        // Swapped without the lock; the download thread uses whichever cache is set when it next
        // checks a task.
        _cache = downloadCache;
    }

    public class DownloadThread implements Runnable {

        @Override
        public void run() {
            // The loop has no other exit; shutdown() ends it through the interrupt raised from
            // acquire() or sleep().
            try { // catch InterruptedException
                while (true) {
                    // The count is checked before acquire (which waits for an add), so an empty
                    // queue is polled rather than waited on.
                    if (_high.getCount() == 0) {
                        Thread.sleep(20);
                    } else {
                        DownloadTask task = _high.acquire();

                        // Check the cache first.
                        boolean cacheHit = _cache.containsKey(task.cacheKey);
                        if (cacheHit) {
                            // A hit calls onCompleted with true and never calls onPreview, so
                            // listeners cannot rely on onPreview coming first.
                            task.downloadStatusListener.onCompleted(task, true);
                        } else {
                            download(task);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Logger.warning("DownloadManager.DownloadThread",
                        "The downloading thread is interrupted.");
            }
        }
    }

    /**
     * Any status other than 200, an IO failure or a failed cache write reports onCompleted with
     * false; onCompleted is always called exactly once.
     */
    private void download(DownloadTask downloadTask) {
        boolean result = false;

        try {
            HttpGet httpGet = new HttpGet(downloadTask.url);
            // A fresh client is made for each task.
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = response.getEntity().getContent();
                // HttpEntity gives a negative length when the response states none, and that value
                // is passed to onPreview as it is.
                long contentLength = response.getEntity().getContentLength();
                downloadTask.downloadStatusListener.onPreview(downloadTask,
                        contentLength);

                _cache.addOrUpdate(downloadTask.cacheKey, inputStream);
                result = true;

            }
        } catch (IOException | ApplicationException e) {
            Logger.error("DownloadManager", "Failed to download task from web." + downloadTask.url, e);
        }

        downloadTask.downloadStatusListener.onCompleted(downloadTask, result);
    }
}
