/*
 * Adds no behaviour of its own: it reuses CircleFun unchanged and passes the activity and
 * CommentPresent straight to it.
 */
package com.example.threelibrary.detail.fun;

import android.app.Activity;

import com.example.threelibrary.present.CommentPresent;

// 相册动态详情（301 村相册、302 个人相册、303）：和圈子动态一样从 /squareDetail 取，图片来自 photos
public class PhotoFun extends CircleFun {

    public PhotoFun(Activity activity, CommentPresent commentPresent) {
        super(activity, commentPresent);
    }
}
