package com.example.threelibrary.util;

import com.example.threelibrary.constant.PathConstants;

import java.io.File;

public final class PathUtils {
    /** A new picture path in the gallery folder, named by the current time. */
    public static String generateGallerySavePath() {
        return PathConstants.GALLERY_SAVE_PATH + "IMG_" + System.currentTimeMillis() + ".png";
    }

    public static boolean ensureParentExists(String path) {
        File parent = new File(path).getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }
}
