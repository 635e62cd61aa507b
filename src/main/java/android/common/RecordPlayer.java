/*
 * Plays recorded audio files one at a time through a single lazily created MediaPlayer and reports
 * each end of playback to the OnRecordPlayCompleted callback. playRecord acts as a toggle: passing
 * the record that is playing stops it, while any other record stops the current one and starts the
 * new one. The completion listener and release both notify the callback and clear the current
 * record.
 */
package android.common;

import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class RecordPlayer {

    public enum AudioPlayType {
        EAR, SPEAKER_PHONE;

        /**
         * Maps the play type to an AudioManager stream: the voice call stream for the earpiece,
         * and the music stream for the speaker.
         */
        public static int getValue(AudioPlayType type) {
            int result;
            switch (type) {
                case EAR:
                    result = AudioManager.STREAM_VOICE_CALL;
                    break;
                case SPEAKER_PHONE:
                    result = AudioManager.STREAM_MUSIC;
                    break;
                default:
                    throw new ApplicationException("RecordPlayer", "No Support type : " + type.toString());
            }
            return result;
        }

    }

    public static class Record {
        private Guid id;
        private String path;

        public Record(Guid id, String path) {
            this.id = id;
            this.path = path;
        }

        public Guid getId() {return id;}

    }

    public interface OnRecordPlayCompleted {
        public void playCompleted(Record record);
    }

    private OnRecordPlayCompleted _completed;
    private MediaPlayer _mediaPlayer;
    private Record _currentPlayRecord;
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Fires when a file plays to its end. Clearing the record means the next playRecord
            // with the same record starts it again rather than acting as a stop.
            _completed.playCompleted(_currentPlayRecord);
            _currentPlayRecord = null;
        }
    };

    public RecordPlayer(OnRecordPlayCompleted completed) {
        this._completed = completed;
    }

    public Record getCurrentPlayRecord() {
        return _currentPlayRecord;
    }

    public void playRecord(Record record) {

        if (_mediaPlayer == null) {
            _mediaPlayer = new MediaPlayer();
            _mediaPlayer.setOnCompletionListener(completionListener);
        }

        // For example, with A playing, playRecord(B) reports A, stops it and then starts B,
        // whereas playRecord(A) reports A, stops it and leaves nothing playing.
        if (_mediaPlayer.isPlaying()) {
            _completed.playCompleted(_currentPlayRecord);
            _mediaPlayer.stop();
        }

        if (_currentPlayRecord != null && _currentPlayRecord.getId().equals(record.getId())) {
            _currentPlayRecord = null;
        } else {
            _mediaPlayer.reset();
            try {
                File file = new File(record.path);
                FileInputStream fis = new FileInputStream(file);
                // The player reads from the file descriptor, and MediaPlayer allows the stream to
                // be closed once setDataSource returns; prepare then loads the file synchronously
                // before start.
                _mediaPlayer.setDataSource(fis.getFD());
                fis.close();
                _mediaPlayer.prepare();
            } catch (Exception e) {
                Logger.error("RecordPlayer", "Failed to play record : " + record.getId() + " " + record.path, e);
                // Nothing is prepared, so nothing starts and no record is tracked as playing.
                _currentPlayRecord = null;
                return;
            }
            _mediaPlayer.start();
            _currentPlayRecord = record;
        }
    }

    public boolean isPlaying() {
        return _mediaPlayer != null && _mediaPlayer.isPlaying();
    }

    public void release() {
        _completed.playCompleted(_currentPlayRecord);
        if (_mediaPlayer != null) {
            if (_mediaPlayer.isPlaying()) { _mediaPlayer.stop(); }
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        _currentPlayRecord = null;
    }

}
