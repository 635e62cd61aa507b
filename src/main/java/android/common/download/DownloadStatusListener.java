package android.common.download;

/**
 * Callbacks run on the download thread, not the caller's thread.
 */
public interface DownloadStatusListener {

    /// <summary>
    /// This event is raised when adding is completed.
    /// </summary>
    void onAdded(
            DownloadTask sender,
            boolean result);

    /// <summary>
    /// This event is raised before actually downloading, with the content length.
    /// </summary>
    void onPreview(
            DownloadTask sender,
            long contentLength);

    /// <summary>
    /// This event is raised when the download progress is updated.
    /// </summary>
    void onPublishProgress(
            DownloadTask sender,
            int progress);

    /// <summary>
    /// This event is raised when the download task is finished.
    /// The 'sender' is the original download task.
    /// The second argument 'success' indicate whether the download is successfully completed.
    /// </summary>
    void onCompleted(
            DownloadTask sender,
            boolean success);
}
