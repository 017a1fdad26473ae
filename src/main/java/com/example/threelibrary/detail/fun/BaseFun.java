/*
 * Holds the shared state a detail-page content helper needs: the host activity seen three ways,
 * the comment presenter, a loading popup, and the id, mId and queryParentMId to show. The setters
 * should be called before init, which subclasses override to build and fetch their content. In
 * this base class init and destroy do nothing.
 */
package com.example.threelibrary.detail.fun;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.present.CommentPresent;
import com.example.threelibrary.util.CommonMsgUtil;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.impl.LoadingPopupView;

/**
 * 详情页内容的基类：SuperDetailActivity / UniWebViewActivity 按 detailType 建一个子类，
 * 设好 id、mId 后调 init() 填内容，评论交给 commentPresent（可为 null）。
 */
public class BaseFun {
    public Context context;
    public Activity thisActivity;
    public DActivity baseActivity;
    public CommentPresent commentPresent;
    public LoadingPopupView loading;
    public String mId;
    /**
     * -1 means no numeric id has been set.
     */
    public int id = -1;
    public String queryParentMId;
    public View header;
    public OnCommonListener onCommonListener;

    public BaseFun(Activity activity, CommentPresent commentPresent) {
        this.context = activity;
        this.thisActivity = activity;
        // This cast throws ClassCastException unless the host activity is a DActivity.
        this.baseActivity = (DActivity) activity;
        this.commentPresent = commentPresent;
        // One popup per instance, created for the host activity and shown or dismissed by
        // subclasses around their requests.
        loading = TrStatic.getLoading(activity);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setQueryParentMId(String queryParentMId) {
        this.queryParentMId = queryParentMId;
    }

    public void init() {
    }

    public void destroy() {
    }

    /**
     * Stores the listener; it stays null until this is called.
     */
    public void setOnCommentListener(OnCommonListener onCommonListener) {
        this.onCommonListener = onCommonListener;
    }

    public interface OnCommonListener {
        void callback(CommonMsgUtil commonMsgUtil);
    }
}
