/*
 * Fetches a party log's audio attachment over HTTP into a per-user cache file and reports the
 * result to a listener on the handler's thread. downloadAudioFile reuses a non-empty cached file
 * at once. Otherwise a new thread runs downloadAudio, which posts START, streams the response into
 * the file, posts SUCCESS or FAILED and then FINISH. mHandler shows the loading view on START,
 * hides it on FINISH, deletes the file on FAILED and passes results to mListener, the state shared
 * between the call and the handler.
 */
package com.obrevan.shiju.utils;

import android.common.Guid;
import android.common.Storage;
import android.common.UrlUtility;
import android.common.log.Logger;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrevan.shiju.widget.LoadView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载音频
 */
public class DownloadAudioUtils {

    /**
     * Connection timeout in milliseconds, that is 20 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 20 * 1000;

    private Context mContext;
    private DownloadListener mListener;

    public DownloadAudioUtils(Context context) {
        this.mContext = context;
    }

    /**
     * The listener is kept in a field, so a later call replaces it for the messages of a download
     * still in progress.
     */
    public void downloadAudioFile(Guid partyId, Guid logAttachId, final DownloadListener downloadListener) {
        this.mListener = downloadListener;
        final File file = getDownloadFile(partyId, logAttachId);
        // An empty file counts as missing and is downloaded again; a cache hit posts only SUCCESS,
        // so no loading view appears.
        if (file.exists() && file.length() > 0) {

            Message message = mHandler.obtainMessage();
            message.obj = file.getAbsolutePath();
            message.what = SUCCESS;

            mHandler.sendMessage(message);
        } else {
            String patter = AppConfige.BASE_URL + "/Messages/{0}/Logs/Attachments/{1}";
            final String url = UrlUtility.format(patter, partyId, logAttachId);

            Thread mThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    downloadAudio(url, file.getAbsolutePath());
                }
            });
            mThread.start();
        }
    }

    /**
     * Builds the path user audio dir/partyId/logAttachId, creating both folders when they are
     * absent; the file itself is not created here.
     */
    public static File getDownloadFile(Guid partyId, Guid logAttachId) {
        String mBasePath = Storage.getCurrentUserStorage().buildInternalPath("audio");
        File checkPath = new File(mBasePath);

        if (!checkPath.exists()) {
            checkPath.mkdirs();
        }
        String mPath = mBasePath + "/" + partyId.toString();
        File savePath = new File(mPath);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        return new File(savePath, logAttachId.toString());
    }

    /**
     * 下载音频
     * 
     * @param httpUrl
     * @param savePath
     */
    private void downloadAudio(String httpUrl, String savePath) {

        if (!TextUtils.isEmpty(httpUrl)) {

            mHandler.sendEmptyMessage(START);

            HttpGet mHttpGet = new HttpGet(httpUrl);

            // The request carries the stored access token in an AccessToken header.
            mHttpGet.addHeader("AccessToken", PreferencesUtils.getAccessToken());
            HttpConnectionParams.setConnectionTimeout(mHttpGet.getParams(), DEFAULT_TIMEOUT);
            HttpClient mHttpClient = new DefaultHttpClient();

            InputStream mInputStream = null;
            OutputStream mOutputStream = null;

            // One message holds the save path for either outcome, so the handler can delete the
            // file on failure.
            Message message = mHandler.obtainMessage();
            message.obj = savePath;

            try {

                HttpResponse httpResponse = mHttpClient.execute(mHttpGet);

                // Any status other than 200 fails; returning here still runs the finally block, so
                // the streams close and FINISH is posted.
                if (httpResponse.getStatusLine().getStatusCode() != 200) {
                    // ErrorResult
                    message.what = FAILED;
                    mHandler.sendMessage(message);
                    return;
                }

                HttpEntity mHttpEntity = httpResponse.getEntity();
                mInputStream = new BufferedInputStream(mHttpEntity.getContent());

                mOutputStream = new FileOutputStream(savePath);
                // Copies the body in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                byte buffer[] = new byte[1024];
                while (true) {
                    int readSize = mInputStream.read(buffer);
                    if (readSize == -1) {
                        break;
                    }
                    mOutputStream.write(buffer, 0, readSize);
                }
                // 下载成功
                message.what = SUCCESS;
                mHandler.sendMessage(message);

            } catch (IOException e) {
                e.printStackTrace();
                message.what = FAILED;
                mHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                message.what = FAILED;
                mHandler.sendMessage(message);
            } finally {
                try {
                    if (mOutputStream != null) {
                        mOutputStream.flush();
                        mOutputStream.close();
                    }

                    if (mInputStream != null) {
                        mInputStream.close();
                    }
                } catch (Exception ex) {
                    Logger.error("WorkerThread", "Failed to close streams", ex);
                    // A close error posts a separate FAILED message, which reaches the handler
                    // after any SUCCESS already posted, and its handling deletes the saved file.
                    mHandler.sendMessage(mHandler.obtainMessage(FAILED, savePath));
                }
                mHttpClient.getConnectionManager().shutdown();
                // finish
                mHandler.sendEmptyMessage(FINISH);

            }
        }
    }

    private static final int START = 0;
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int FINISH = 3;

    /**
     * new Handler() binds to the Looper of the thread that builds this object. Construction must
     * therefore happen on a thread with a Looper, such as the main thread, where the loading view
     * and the listener calls then run.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Without a listener every message is dropped, including START and FINISH.
            if (mListener != null) {

                if (msg.what == SUCCESS) {

                    mListener.onDownloadFinish((String) msg.obj);
                } else if (msg.what == FAILED) {
                    // Removing the file keeps a partial download from passing the cache check on
                    // the next call.
                    File file = new File((String) msg.obj);
                    file.delete();
                    mListener.onDownloadFailed();
                } else if (msg.what == START) {
                    LoadView.show(mContext);
                } else {
                    LoadView.dismiss();
                }
            }
        }

    };

    public interface DownloadListener {

        /**
         * 下载成功
         * 
         * @param filePath
         */
        public void onDownloadFinish(String filePath);

        /**
         * 下载失败
         */
        public void onDownloadFailed();
    }

}
