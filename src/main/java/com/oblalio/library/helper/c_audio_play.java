/*
 * Plays one audio file at a time with a single MediaPlayer field: play_audio() first releases any
 * earlier player via stop_play(), then builds, prepares and starts a new one, and
 * is_audio_playing() checks whichever player is current.
 */
package com.oblalio.library.helper;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

public class c_audio_play {

    /**
     * 播放器
     */
    private MediaPlayer maudio_paly = null;

    /**
     * 播放语音
     *
     * @param load_path
     * @param listener
     */
    public boolean play_audio(String load_path, OnCompletionListener listener) {
        if (load_path == null) {
            return false;
        }
        // 停止上个播放动作
        stop_play();
        // 准备播放
        maudio_paly = new MediaPlayer();
        try {
            maudio_paly.setOnCompletionListener(listener);
            maudio_paly.setDataSource(load_path);
            // prepare() is synchronous and blocks until the source is ready.
            maudio_paly.prepare();
            maudio_paly.start();
        } catch (Exception e) {
            e.printStackTrace();
            // The failed player is released and cleared, so stop_play() skips it and
            // is_audio_playing() returns false.
            maudio_paly.release();
            maudio_paly = null;
            return false;
        }
        return true;
    }

    /**
     * 停止当前播放语音
     */
    public void stop_play() {
        if (maudio_paly != null) {
            maudio_paly.stop();
            maudio_paly.reset();
            maudio_paly.release();
            maudio_paly = null;
        }
    }

    /**
     * 是否在播放
     *
     * @return
     */
    public boolean is_audio_playing() {
        if (maudio_paly != null && maudio_paly.isPlaying()) {
            return true;
        }
        return false;
    }
}
