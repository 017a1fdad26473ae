// Stand-in for the Baidu cloud media player SDK (com.baidu.cloud.media.player): plays through android.media.MediaPlayer.
package com.baidu.cloud.media.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class BDCloudMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();

    /**
     * The context is not kept. Playback runs on a plain `android.media.MediaPlayer` rather than on
     * the SDK's own player.
     */
    public BDCloudMediaPlayer(Context context) {
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }
}
