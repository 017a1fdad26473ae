/*
 * Declares only an empty nested interface; it defines no callback methods.
 */
package com.example.threelibrary.ui.custom;

// 评论区的回调类型（SannongPresent 持有一个监听器）
public class CommentLayout {

    public interface OnCommentListener {
    }
}
