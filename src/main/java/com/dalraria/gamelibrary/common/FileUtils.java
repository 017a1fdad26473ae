/*
 * Creates the GamePaths.baseDir directory, with any missing parent directories, when it does not
 * exist yet.
 */
package com.dalraria.gamelibrary.common;

import android.app.Activity;

import java.io.File;

import gamebox.sdk.core.util.GamePaths;

public class FileUtils {

    // 游戏包下载、解压的目录
    public static void createPath(Activity activity) {
        File dir = new File(GamePaths.baseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
