// Stand-in for RxFFmpeg (native FFmpeg): there is no FFmpeg here, so a command runs on its own thread, as the library's
// does, and writes the output file it names (its last argument) as a copy of its input (after -i), reporting progress
// and then onFinish; an unreadable input or unwritable output goes to onError, exit() cancels through onCancel.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke instance = new RxFFmpegInvoke();
    private boolean debug;
    private volatile boolean exited;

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

    public void runCommandAsync(final String[] command, final IFFmpegListener listener) {
        if (debug) {
            Log.d("RxFFmpeg", Arrays.toString(command));
        }
        exited = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(command, listener);
            }
        }).start();
    }

    private void runCommand(String[] command, IFFmpegListener listener) {
        int input = Arrays.asList(command).indexOf("-i") + 1;
        if (input == 0 || input >= command.length - 1) {
            listener.onError("no input or output file in " + Arrays.toString(command));
            return;
        }
        long start = System.nanoTime();
        try (InputStream in = new FileInputStream(command[input]); OutputStream out = new FileOutputStream(command[command.length - 1])) {
            long total = Math.max(1, new File(command[input]).length()), done = 0;
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (exited) {
                    listener.onCancel();
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                listener.onProgress((int) Math.min(100, done * 100 / total), (System.nanoTime() - start) / 1000);
            }
        } catch (IOException e) {
            listener.onError(e.toString());
            return;
        }
        listener.onFinish();
    }

    public void exit() {
        exited = true;
    }
}
