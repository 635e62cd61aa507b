/*
 * Holds download tasks in first-in, first-out order, with an id index for membership checks and
 * removal, and a semaphore whose permit count tracks the queue length. add enqueues a task,
 * indexes it, releases a permit and wakes one thread waiting in acquire. acquire takes the oldest
 * task and drops it from the index. Every change happens under one lock, so the queue, the map and
 * the permits move together.
 */
package android.common.download;

import android.common.Guid;
import android.common.exception.ApplicationException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

class DownloadHighList {

    /**
     * Single monitor guarding the queue, map and semaphore, and also the object that acquire waits
     * on.
     */
    private Object _sync = new Object();
    private LinkedList<DownloadTask> _queue;
    private HashMap<Guid, DownloadTask> _hash;
    private Semaphore _semaphore;

    public DownloadHighList() {
        _queue = new LinkedList<DownloadTask>();
        _hash = new HashMap<Guid, DownloadTask>();
        _semaphore = new Semaphore(0);
    }

    public void add(DownloadTask downloadTask) {
        synchronized (_sync) {
            _queue.add(downloadTask);
            _hash.put(downloadTask.id, downloadTask);
            _semaphore.release();
            _sync.notify();
        }
    }

    public boolean contains(DownloadTask downloadTask) {
        synchronized (_sync) {
            return _hash.containsKey(downloadTask.id);
        }
    }

    public boolean remove(DownloadTask downloadTask) {
        boolean removed = false;
        synchronized (_sync) {
            if (_hash.containsKey(downloadTask.id)) {
                // The stored instance is removed from the queue, since the caller's task may only
                // share its id.
                downloadTask = _hash.get(downloadTask.id);
                _hash.remove(downloadTask.id);
                _queue.remove(downloadTask);

                // Keep the permit count in step with the queue size.
                if (!_semaphore.tryAcquire()) {
                    throw new ApplicationException(
                            "DownloadHighList.remove",
                            "Failed to acquire when removing one DownloadTask");
                }
                removed = true;
            }
        }

        return removed;
    }

    /**
     * Waits while the queue is empty, letting go of the lock meanwhile, so an add from another
     * thread can bring the task it waits for.
     */
    public DownloadTask acquire()
            throws InterruptedException {

        DownloadTask dowloadTask;
        synchronized (_sync) {
            // While the lock is held, a permit means the queue is non-empty, so removeFirst cannot
            // find it empty.
            while (!_semaphore.tryAcquire()) {
                _sync.wait();
            }
            dowloadTask = _queue.removeFirst();
            _hash.remove(dowloadTask.id);
        }

        return dowloadTask;
    }

    public int getCount() {
        return _queue.size();
    }
}
