/*
 * Drives the comment section of a detail page for the item identified by mId, fun and detailType.
 * initCommitView must run first: it wires the comment list with load-more only, adds the input bar
 * and the count/collect/share bar to the caller's containers, and prefetches share data. After
 * that, getComment pages the list, postComment sends new comments or replies, and the collect
 * methods switch between the two collect icons. Shared state such as page, lastCreateTime,
 * replyMId and queryParentMId shapes every later request. Subclasses get a 2005 callback after
 * each list load, and an optional listener hears about successful posts; Destroy drops view
 * references so that late responses return early.
 */
package com.example.threelibrary.present;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.ZhihuCommentPopup;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.CommentMsgUtil;
import com.example.threelibrary.util.RelativeDateFormat;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

// 详情页的评论：评论列表、评论框（含回复）、评论数/收藏/分享栏

public abstract class CommentPresent extends DBasePresent {

    public WrapRecyclerView recyclerView;
    /**
     * Comments in display order: new posts are inserted at index 0 and later pages are appended.
     * Destroy sets it to null.
     */
    public List<SquareBean> collection = new ArrayList<>();
    public BaseRecyclerAdapter<SquareBean> mAdapter;
    /**
     * May be null when the layout has no refresh layout, and every use checks for that.
     */
    SmartRefreshLayout refreshLayout;

    String mId;
    int fun;
    String type;
    String detailType;
    /**
     * When set, it is sent with both list and post requests; null leaves the parameter out.
     */
    String queryParentMId = null;
    /**
     * mId of the comment being answered. It is set from the reply menu, sent with the next post
     * and cleared only after a successful one, so a failed post can be resent as the same reply.
     */
    String replyMId = null;
    int page = 1;
    /**
     * Sent with every list request and replaced by the server's createTime whenever a list
     * response has typeCode 1.
     */
    long lastCreateTime = 1642990058354L;
    /**
     * Adapter position scrolled to when the count is tapped and after a successful post; it
     * defaults to 1.
     */
    int commentPosition = 1;
    /**
     * Read only inside initCommitView, so setNoCommnentList takes effect only if called before it.
     */
    boolean noCommnentList = false;

    // 评论框
    LinearLayout msgAreaUp;
    public EditText msg_edit_text;
    public TextView comment_sum, ic_comment_collect, ic_comment_collected, lo_share;
    public LinearLayout collect_wrap;

    /**
     * Optional; postComment checks it for null before notifying it.
     */
    private OnCommentListener onCommentListener;

    public CommentPresent(Activity activity, String mId, int fun, String type, String detailType) {
        super(activity);
        this.mId = mId;
        this.fun = fun;
        this.type = type;
        this.detailType = detailType;
    }

    /**
     * Called with callBackType 2005 after each handled list response, on the first page and on
     * later pages.
     */
    protected abstract void callback(CommenCallBackBean commenCallBackBean);

    public void setOnCommentListener(OnCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    public void setQueryParentMId(String queryParentMId) {
        this.queryParentMId = queryParentMId;
    }

    public void setCommentPosition(int commentPosition) {
        this.commentPosition = commentPosition;
    }

    /**
     * Must be set before initCommitView for the input bar to go here instead of into msgArea.
     */
    public void setMsgAreaUp(LinearLayout msgAreaUp) {
        this.msgAreaUp = msgAreaUp;
    }

    public void setNoCommnentList(boolean noCommnentList) {
        this.noCommnentList = noCommnentList;
    }

    /**
     * Expects the presenter's layout to contain recyclerView and, optionally, refreshLayout. It
     * does not load comments itself, so getComment must come after it, because getComment's
     * callback uses the mAdapter and comment_sum created here.
     */
    public void initCommitView(LinearLayout msgArea, LinearLayout commentArea) {
        recyclerView = $(R.id.recyclerView);
        refreshLayout = $(R.id.refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<SquareBean>(collection) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_comment;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SquareBean model, int position, int viewPosition) {
                holder.text(R.id.name, model.getNickname());
                holder.text(R.id.content, model.getSummary());
                TrStatic.setNormalImg((ImageView) holder.viewGroup(R.id.avatar), model.getAvatar());
                try {
                    // Any failure while converting createTime leaves the time blank instead of
                    // breaking the bind.
                    holder.text(R.id.time, RelativeDateFormat.format(TimeUtils.stampToDate("" + model.getCreateTime())));
                } catch (Exception e) {
                    holder.text(R.id.time, "");
                }
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCommentMenu(model);
                    }
                });
            }
        });
        if (noCommnentList) {
            recyclerView.setEmptyMsg("还没有评论，快来抢沙发吧");
        }
        if (refreshLayout != null) {
            // Only load-more is enabled; the caller's getComment call loads page 1.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshlayout) {
                    // Incremented before the request; getComment's onError steps it back, so the
                    // next load-more repeats the page.
                    page++;
                    getComment();
                }
            });
        }

        View bar = LayoutInflater.from(context).inflate(R.layout.comment_bar, null);
        (msgAreaUp != null ? msgAreaUp : msgArea).addView(bar);
        msg_edit_text = bar.findViewById(R.id.msg_edit_text);
        bar.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        View actions = LayoutInflater.from(context).inflate(R.layout.comment_action_bar, null);
        commentArea.addView(actions);
        comment_sum = actions.findViewById(R.id.comment_sum);
        collect_wrap = actions.findViewById(R.id.collect_wrap);
        ic_comment_collect = actions.findViewById(R.id.ic_comment_collect);
        ic_comment_collected = actions.findViewById(R.id.ic_comment_collected);
        lo_share = actions.findViewById(R.id.lo_share);
        comment_sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(commentPosition);
            }
        });
        // The uncollected icon sends status 1 and the collected icon sends status 2.
        ic_comment_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect(1);
            }
        });
        ic_comment_collected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect(2);
            }
        });
        lo_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareInfo(true);
            }
        });
        // 先取好分享内容，网页发来的 10032 直接用它分享
        getShareInfo(false);
    }

    /**
     * Requests the current page with lastCreateTime and, when set, queryParentMId. The response
     * replaces the list on page 1 and is appended on later pages.
     */
    public void getComment() {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/commentList");
        params.addQueryStringParameter("mId", mId);
        params.addQueryStringParameter("fun", fun + "");
        params.addQueryStringParameter("detailType", detailType);
        if (queryParentMId != null) {
            params.addQueryStringParameter("queryParentMId", queryParentMId);
        }
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Returns early after Destroy, and ignores type-1 results for pages after the
                // first.
                if (recyclerView == null || (type == 1 && page != 1)) {
                    return;
                }
                ResultBean<SquareBean> resultBean = ResultUtil.getDataList(result, SquareBean.class);
                List<SquareBean> dataList = resultBean.getDataList();
                if (resultBean.getTypeCode() == 1) {
                    // Carried into the next request; on any other typeCode the previous value is
                    // reused.
                    lastCreateTime = resultBean.getCreateTime();
                }
                // A short page ends paging: 12 items on page 2 stop further load-more, while
                // exactly 20 keep it open even if nothing follows.
                if (dataList.size() < 20 && refreshLayout != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                if (page == 1) {
                    collection.clear();
                    collection.addAll(dataList);
                    mAdapter.refresh(collection);
                } else {
                    collection.addAll(dataList);
                    mAdapter.loadMore(dataList);
                }
                // Shows the number of loaded comments, not a server total: after pages of 20 and 7
                // it reads "评论 27".
                comment_sum.setText("评论 " + collection.size());
                CommenCallBackBean<SquareBean> bean = new CommenCallBackBean<>();
                bean.setCallBackType(2005);
                callback(bean);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    public void postComment() {
        // Whitespace-only input counts as empty and is rejected before the login check.
        final String content = msg_edit_text.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            TrStatic.Dtoast("请输入评论内容");
            return;
        }
        // When iflogin(true) returns false, nothing is sent.
        if (!TrStatic.iflogin(true)) {
            return;
        }
        RequestParams params = TrStatic.getParams(TrStatic.API + "/postComment");
        params.addQueryStringParameter("mId", mId);
        params.addQueryStringParameter("fun", fun + "");
        params.addQueryStringParameter("detailType", detailType);
        params.addQueryStringParameter("summary", content);
        if (replyMId != null) {
            params.addQueryStringParameter("replyMId", replyMId);
        }
        if (queryParentMId != null) {
            params.addQueryStringParameter("queryParentMId", queryParentMId);
        }
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Only type-2 results are used, and nothing happens after Destroy.
                if (type != 2 || recyclerView == null) {
                    return;
                }
                ResultBean<SquareBean> resultBean = ResultUtil.getData(result, SquareBean.class);
                // A typeCode other than 1 shows the server message and keeps both the text and
                // replyMId, so the user can resend.
                if (resultBean.getTypeCode() != 1) {
                    TrStatic.Dtoast(resultBean.getMsg());
                    return;
                }
                TrStatic.toasty(resultBean.getMsg());
                msg_edit_text.setText("");
                msg_edit_text.setHint("写评论...");
                replyMId = null;
                // The new comment is inserted first and the whole list refreshed, so the count
                // grows by one.
                collection.add(0, resultBean.getData());
                mAdapter.refresh(collection);
                comment_sum.setText("评论 " + collection.size());
                recyclerView.scrollToPosition(commentPosition);
                if (onCommentListener != null) {
                    CommentMsgUtil commentMsgUtil = new CommentMsgUtil();
                    // Listeners receive typeCode 10001 for each successful post.
                    commentMsgUtil.setTypeCode(10001);
                    onCommentListener.callback(commentMsgUtil);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.Dtoast("评论失败，请稍后再试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 点一条评论：回复或举报
    public void showCommentMenu(final SquareBean model) {
        // Menu position 0 is reply and position 1 is report, following the order of this array, so
        // reordering the names changes which action runs.
        List<SuperBean> menu = new ArrayList<>();
        for (String name : new String[]{"回复", "举报"}) {
            SuperBean item = new SuperBean();
            item.setName(name);
            menu.add(item);
        }
        ZhihuCommentPopup popup = new ZhihuCommentPopup(context);
        popup.setTitle(model.getNickname() + "：" + model.getSummary());
        popup.setSuperBeanList(menu);
        popup.setCommonListener(new ZhihuCommentPopup.CommonListener() {
            @Override
            public void clickItem(SuperBean item, int pos) {
                if (pos == 0) {
                    // Replying only stores the target and changes the hint; the next postComment
                    // sends the reply.
                    replyMId = model.getmId();
                    msg_edit_text.setHint("回复 " + model.getNickname());
                    msg_edit_text.requestFocus();
                } else {
                    // Any other position files a report with code 1001 against the comment's mId
                    // and its author's uid.
                    TrStatic.insertReport(activity, model.getmId(), fun, 1001, model.getUid());
                }
            }
        });
        new XPopup.Builder(context).asCustom(popup).show();
    }

    public void showCollectWrap() {
        // The wrap is shown even when the user is not logged in; only the status lookup is
        // skipped.
        collect_wrap.setVisibility(View.VISIBLE);
        if (!TrStatic.iflogin(false)) {
            return;
        }
        RequestParams params = TrStatic.getParams(TrStatic.API + "/collectStatus");
        params.addQueryStringParameter("collectId", mId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // collect_wrap is null after Destroy, so a late response returns early.
                if (collect_wrap == null) {
                    return;
                }
                ResultBean resultBean = ResultUtil.getData(result, Object.class);
                if (resultBean.getTypeCode() == 1) {
                    // collected is read as a Number, so integer and decimal JSON values both map
                    // to a status, for example 1.0 becomes 1.
                    Object collected = ((Map) resultBean.getData()).get("collected");
                    changeCollectView(((Number) collected).intValue());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // status 1 收藏，2 取消收藏
    public void collect(int status) {
        if (!TrStatic.iflogin(true)) {
            return;
        }
        // The icons switch immediately, before TrStatic.collect runs.
        changeCollectView(status);
        CollectBean collectBean = new CollectBean();
        collectBean.setCollectType(fun);
        collectBean.setCollectId(mId);
        collectBean.setStatus(status);
        collectBean.setDetailType(detailType);
        TrStatic.collect(collectBean);
    }

    public void changeCollectView(int status) {
        // Status 1 shows only the collected icon; any other value, such as 2 or 0, shows only the
        // uncollected icon.
        ic_comment_collect.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        ic_comment_collected.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * ifShare is true from the share button and false for the prefetch at the end of
     * initCommitView.
     */
    public void getShareInfo(boolean ifShare) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setmId(mId);
        shareInfo.setFun(fun);
        shareInfo.setDetailType(detailType);
        TrStatic.getShareInfo(ifShare, shareInfo, baseActivity);
    }

    public void Destroy() {
        // After this, pending list, post and collect-status callbacks return early through their
        // null checks on recyclerView and collect_wrap; other methods are not guarded.
        collection = null;
        msg_edit_text = null;
        comment_sum = null;
        collect_wrap = null;
        mAdapter = null;
        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }
        recyclerView = null;
    }

    public interface OnCommentListener {
        void callback(CommentMsgUtil commentMsgUtil);
    }
}
