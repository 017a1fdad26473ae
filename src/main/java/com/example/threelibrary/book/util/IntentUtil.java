/*
 * Static helpers that start screens through explicit Intents: one opens the vertical multi-chapter
 * reader at a chosen chapter, the other opens SuperDetailActivity for a given id.
 */
package com.example.threelibrary.book.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.threelibrary.book.BookVerticalChapterActivityM;
import com.example.threelibrary.book.bean.ComicBean;
import com.example.threelibrary.detail.SuperDetailActivity;

public class IntentUtil {

    /**
     * 跳转到多章竖屏阅读
     *
     * @param context
     * @param pos     点击的具体chapterId 的位置
     */
    public static void toComicList(Context context, ComicBean comicBean, int pos) {
        Intent intent = new Intent();
        Bundle bundle  = new Bundle ( );
        // pos must be a valid index into getChapters_url(). Its entry is sent as "mId".
        bundle . putString ("mId", comicBean.getChapters_url().get(pos)) ;

        intent.putExtras (bundle ) ;
        // The whole comicBean travels as an extra next to the chapter URL in the bundle, so the
        // reader gets both.
        intent.putExtra("comicBean", comicBean);
        intent.setClass(context, BookVerticalChapterActivityM.class);
        context.startActivity(intent);
    }

    /**
     * Both extras go in one Bundle: fun fixed at 11 and the given mId.
     */
    public static void toCommentList(Context context, String mId) {
        Intent intent = new Intent(context, SuperDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fun", 11);
        bundle.putString("mId", mId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }




}
