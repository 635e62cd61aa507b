package android.common;

import android.common.log.Logger;
import android.media.MediaRecorder;
import android.os.Build;

/**
 * Wraps one MediaRecorder; each newRecord releases the previous one and replaces it.
 */
public class RecordUtility {

    private MediaRecorder recorder = new MediaRecorder();
    public interface OverMaxDurationListener{
        public void overDuration();
    }

    /**
     * Returns false when the recorder could not be prepared or started, so nothing is recorded.
     */
    public boolean newRecord(String recordFilePath, final OverMaxDurationListener overMaxDurationListener) {

        try{
            if(recorder!=null)
                recorder.release();
            recorder= new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Both branches choose AMR_NB, so the SDK check makes no difference.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            else
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFilePath);
            // At 60 s the recorder stops itself and onInfo calls the listener; the caller must
            // still call stopAndReleaseRecord.
            recorder.setMaxDuration(60000); //最大期望时长60秒
            //达到指定时间后回调接口
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        overMaxDurationListener.overDuration();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            return true;
        }catch(Exception e){
            Logger.error("RecordUtility", "recorder prepare failed", e);
            return false;
        }
    }

    /**
     * Returns the peak amplitude since the last call; it is 0 before a recording starts.
     */
    public int getVisualizer(){
        if(recorder!=null){
            return recorder.getMaxAmplitude();
        }
        return 0;
    }


    /**
     * stop throws if nothing was recorded, so the exception is logged and release still happens.
     * The field is then cleared, so a second call, or getVisualizer, does not use a released recorder.
     */
    public void stopAndReleaseRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.error("RecordUtility", "Failed to stop recorder.", e);
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }




}
