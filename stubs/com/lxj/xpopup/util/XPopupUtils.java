// Stand-in for XPopup (com.lxj.xpopup): app height, and saving an image (file from the loader) into the public Pictures folder.
package com.lxj.xpopup.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class XPopupUtils {
    public static int getAppHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void saveBmpToAlbum(Context context, XPopupImageLoader imageLoader, Object uri, Runnable onSaved) {
        File source = imageLoader.getImageFile(context, uri);
        if (source == null || !source.exists()) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        String type = options.outMimeType == null ? "jpg" : options.outMimeType.replace("image/", "");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName());
        File target = new File(dir, System.currentTimeMillis() + "." + type);
        try {
            dir.mkdirs();
            Files.copy(source.toPath(), target.toPath());
        } catch (IOException e) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
        if (onSaved != null) onSaved.run();
    }
}
