/*
 * Plays one audio file at a time through a player that is created on first use and then reused for
 * each clip. release() frees the player and clears the field, so the next playSound builds a new
 * one.
 */
package com.obrevan.shiju.utils;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;

/**
 * 播放语音评论: one shared MediaPlayer, reset for each clip; called on the UI thread.
 */
public class MediaManagers {

	private static MediaPlayer mMediaPlayer;

	public static void playSound(String filePath, OnCompletionListener onCompletionListener) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Puts the player back in the idle state after an error; returning false lets
					// MediaPlayer go on to call the completion listener.
					mp.reset();
					return false;
				}
			});
		} else {
			// A reused player must be back in the idle state before setDataSource accepts a new
			// file.
			mMediaPlayer.reset();
		}

		try {
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
