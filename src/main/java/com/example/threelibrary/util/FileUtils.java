/*
 * Static file helpers for downscaling a picture to a JPEG, choosing a cache root, emptying a
 * folder and formatting byte counts.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public final class FileUtils {
    /** Writes a JPEG copy of the picture at src to dst, scaled down to at most 1280 px on its long side. */
    public static File compressFile(String src, String dst) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        // Undecodable input leaves outWidth at -1, so the loop never runs and the null bitmap is
        // turned into an IOException here.
        if (bitmap == null) throw new IOException("cannot decode " + src);
        File out = new File(dst);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            // The stream is closed even when compress throws.
            fos.close();
        }
        return out;
    }

    /** The external cache dir when storage is mounted, else the internal cache dir. */
    public static String createRootPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // Falls back when storage is not mounted or the external cache dir is unavailable.
        if (dir == null) dir = context.getCacheDir();
        return dir.getPath();
    }

    /** Deletes everything inside dir but keeps dir itself. */
    public static void deleteFileNoFolder(File dir) {
        // A null dir or a plain file gives null from listFiles, and nothing is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Empties a subfolder first, because File.delete does not remove a non-empty
            // directory.
            if (f.isDirectory()) deleteFileNoFolder(f);
            f.delete();
        }
    }

    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // 1536 gives "1.50KB", and 1048576 gives "1.00MB".
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024d) + "KB";
        if (size < 1024 * 1024 * 1024) return df.format(size / 1048576d) + "MB";
        return df.format(size / 1073741824d) + "GB";
    }
}
