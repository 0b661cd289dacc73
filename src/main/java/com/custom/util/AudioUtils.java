/*
 * Plays audio files through one MediaPlayer held in a static field shared by all instances.
 * playAudio releases the previous player first. mediaplayer hands the current player to the caller
 * and clears the field, so playAudio will not release it later.
 */
package com.custom.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AudioUtils {

	// 最近创建、尚未交给调用者的播放器
	private static MediaPlayer mediaPlayer;

	public static AudioUtils newIntance() {
		return new AudioUtils();
	}

	public void playAudio(String path) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			// prepare blocks until the source is ready; on IOException the unstarted player stays
			// in the field.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e("AudioUtils", "play " + path, e);
		}
	}

	/** 把当前播放器交给调用者（由其释放）；没有时返回新的播放器 */
	public static MediaPlayer mediaplayer() {
		MediaPlayer player = mediaPlayer == null ? new MediaPlayer() : mediaPlayer;
		mediaPlayer = null;
		return player;
	}
}
