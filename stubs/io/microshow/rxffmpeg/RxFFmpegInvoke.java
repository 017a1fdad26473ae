// Stand-in for RxFFmpeg (native FFmpeg): there is no FFmpeg here, so every command fails through the listener's onError.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.util.Arrays;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke instance = new RxFFmpegInvoke();
    private boolean debug;

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void runCommandAsync(String[] command, IFFmpegListener listener) {
        if (debug) {
            Log.d("RxFFmpeg", Arrays.toString(command));
        }
        listener.onError("FFmpeg is not available");
    }

    public void exit() {
    }
}
