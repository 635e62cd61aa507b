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
     * The URL is kept as passed, since its path and query are case-sensitive; an empty cacheKey is
     * derived by MD5 from it, so keys stay case-sensitive too.
     */
    public DownloadTask(String url, String cacheKey, DownloadStatusListener listener) {
        this.url = url;
        this.id = Guid.newGuid();
        this.cacheKey = cacheKey;
        if (TextUtils.isEmpty(cacheKey)) {
            this.cacheKey = MD5.calculateMD5(url.getBytes());
        }
        this.downloadStatusListener = listener;
    }
}
