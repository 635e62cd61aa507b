/*
 * Records microphone audio into AMR narrow-band files with UUID names under one directory, through
 * a lazily created shared instance. perpareAudio creates the directory and the recorder, starts
 * recording and then calls the wellPrepared listener. release stops and frees the recorder, and
 * cancel also deletes the current file. The isPrepared flag links these calls: it blocks a second
 * start and gates the amplitude reads in getVoiceLevel.
 */
package com.obrevan.shiju.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioManagers {
    private static AudioManagers mInstance;
    private MediaRecorder mediaRecorder;
    private String mDir;
    private String mCurrentFile;
    private boolean isPrepared;
    private static Object sync = new Object();
    private static final String FILE_END_NAME = ".amr";

    public AudioManagers(String dir) {
        mDir = dir;
    }

    /**
     * The directory is taken only on the first call; later calls return the existing instance
     * whatever dir they pass.
     */
    public static AudioManagers getInstance(String dir) {
        if (mInstance == null) {
            synchronized (sync) {
                if (mInstance == null) {
                    mInstance = new AudioManagers(dir);
                }
            }
        }
        return mInstance;
    }

    /**
     * 准备MediaRecorder
     */
    public void perpareAudio() {
        // While a recording is running this call does nothing, so one recorder is never replaced
        // by another.
        if (!isPrepared) {
            try {
                File dir = new File(mDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = generateFileName();
                File file = new File(mDir, fileName);
                mCurrentFile = file.getAbsolutePath();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setOutputFile(file.getAbsolutePath());
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.prepare();
                isPrepared = true;
                mediaRecorder.start();
                if (listener != null) {
                    listener.wellPrepared();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On a failed prepare the half-built recorder is freed and isPrepared is cleared,
                // so the next call can try again.
                release();
            }
        }
    }

    private String generateFileName() {
        return UUID.randomUUID() + FILE_END_NAME;
    }

    /**
     * 停止并释放录音
     */
    public void release() {
        try {
            try {
                mediaRecorder.stop();
            } finally {
                // A recorder that never started throws on stop, and is released all the same.
                mediaRecorder.release();
                mediaRecorder = null;
                isPrepared = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        // mCurrentFile is cleared after the delete, so a second cancel deletes nothing and
        // getCurrentFileName then returns null.
        release();
        if (mCurrentFile != null) {
            File file = new File(mCurrentFile);
            file.delete();
            mCurrentFile = null;
        }
    }

    private AudioStatueListener listener;

    // 回调监听
    public interface AudioStatueListener {
        void wellPrepared();
    }

    public void setAudioStatueListener(AudioStatueListener listener) {
        this.listener = listener;
    }

    /**
     * 获取音量等级
     */
    public int getVoiceLevel(int maxLevel) {
        // Scales the peak amplitude, 0 to 32767, into 1..maxLevel: with maxLevel 7, 32767 gives
        // 7*32767/32768 = 6, plus 1 = 7, and 0 gives 1; when not prepared or on an error the level
        // is 1.
        if (isPrepared) {
            try {
                // mediarecorder.getMaxAmplitude 最大基值 32767
                return (maxLevel * mediaRecorder.getMaxAmplitude() / 32768) + 1;
            } catch (Exception e) {

            }
        }
        return 1;
    }

    /**
     * 获取当前的文件路径
     */
    public String getCurrentFileName() {
        return mCurrentFile;
    }
}
