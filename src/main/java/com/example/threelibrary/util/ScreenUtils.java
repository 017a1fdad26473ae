/*
 * Returns the screen width from DisplayUtil, using the global application instance as context.
 */
package com.example.threelibrary.util;

import com.example.threelibrary.BaseApplication;

public final class ScreenUtils {
    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth(BaseApplication.app);
    }
}
