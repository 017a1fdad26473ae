/*
 * Base presenter that ties itself to a hosting Activity and an optional content view, and finds
 * views by id in either one.
 */
package com.example.threelibrary.present;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.util.CommentMsgUtil;

public abstract class DBasePresent {

    public View contentView;
    public Activity activity;
    public DActivity baseActivity;
    public Context context;

    // 定一个评论接口
    private OnCommonListener onCommonListener;

    public DBasePresent(Activity activity) {
        this.context = activity;
        this.activity = activity;
        // The cast requires the Activity to be a DActivity, or construction throws
        // ClassCastException.
        this.baseActivity = (DActivity) activity;

    }

    public void setOnCommentListener(OnCommonListener o) {
        onCommonListener = o;
    }

    public void setContentView(View view) {
        this.contentView = view;
    }


    @SuppressWarnings({"unchecked"})
    protected <T extends View> T $(int id) {

        // Looks in the Activity's hierarchy first and falls back to contentView, so an id present
        // in both resolves to the Activity's view; it returns null when neither has it or
        // contentView is unset.
        if (activity.findViewById(id) != null) {
            return (T) activity.findViewById(id);
        } else {
            return contentView != null ? contentView.findViewById(id) : null;
        }
    }

    public interface OnCommonListener {
        public void callback(CommentMsgUtil commentMsgUtil);
    }

}
