package android.common.download;

import android.common.Guid;
import android.common.MD5;
import android.text.TextUtils;

public class DownloadTask {

    public Guid id;
    public String url;
    public String cacheKey;
    public Object tag;
    DownloadStatusListener downloadStatusListener;

    /**
     * The URL is lower-cased for matching, but an empty cacheKey is derived by MD5 from the URL as
     * passed, before lower-casing, so keys stay case-sensitive.
     */
    public DownloadTask(String url, String cacheKey, DownloadStatusListener listener) {
        this.url = url.toLowerCase();
        this.id = Guid.newGuid();
        this.cacheKey = cacheKey;
        if (TextUtils.isEmpty(cacheKey)) {
            this.cacheKey = MD5.calculateMD5(url.getBytes());
        }
        this.downloadStatusListener = listener;
    }
}
