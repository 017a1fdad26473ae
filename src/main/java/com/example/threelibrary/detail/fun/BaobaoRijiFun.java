/*
 * Reuses CircleFun's header entirely and changes only detailUrl, so getDetail requests
 * /baobaoRijiDetail instead.
 */
package com.example.threelibrary.detail.fun;

import android.app.Activity;

import com.example.threelibrary.present.CommentPresent;

// 宝宝日记详情（12031）：内容形式同圈子动态
public class BaobaoRijiFun extends CircleFun {

    public BaobaoRijiFun(Activity activity, CommentPresent commentPresent) {
        super(activity, commentPresent);
        detailUrl = "/baobaoRijiDetail";
    }
}
