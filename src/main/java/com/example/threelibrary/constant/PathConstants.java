/*
 * Holds storage paths: a "circle/" folder under the external storage root, plus its "img/" and
 * "gallery/" subfolders, each ending in a slash.
 */
package com.example.threelibrary.constant;

import android.os.Environment;

/**
 * 路径常量类
 */
public class PathConstants {

    public static final String IV_ROOT = Environment.getExternalStorageDirectory().getPath() + "/circle/";

    public static final String VIDEO_SCREEN_SHOT_PATH = IV_ROOT + "img/";
    public static final String GALLERY_SAVE_PATH = IV_ROOT + "gallery/";

}
