/*
 * Builds the header of a message detail page and fills it from the server. It inflates
 * circle_detail_header and attaches it above the comment list held by the CommentPresent. It then
 * requests /messageDetail and, on success, writes the title, avatar and summary into that header.
 * mId, queryParentMId, context, header and loading are inherited from BaseFun, and init reads them
 * at call time. The loading dialog is shown just before the request and dismissed in onFinished.
 */
package com.example.threelibrary.detail.fun;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.present.CommentPresent;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

// 消息详情（504）：标题和内容放在评论列表的头部
public class MessageFun extends BaseFun {

    public MessageFun(Activity activity, CommentPresent commentPresent) {
        super(activity, commentPresent);
    }

    @Override
    public void init() {
        header = LayoutInflater.from(context).inflate(R.layout.circle_detail_header, null);
        // Inflating with a null parent drops the layout's root layout_* attributes, so width and
        // height are set here to make the header span the list's width.
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is attached before the request starts, so the list shows it empty while
        // loading; the success callback later fills this same view.
        commentPresent.recyclerView.addHeaderView(header);
        RequestParams params = TrStatic.getParams(TrStatic.API + "/messageDetail");
        params.addQueryStringParameter("mId", mId);
        // queryParentMId is sent only when it is set; mId is always sent.
        if (queryParentMId != null) {
            params.addQueryStringParameter("queryParentMId", queryParentMId);
        }
        loading.show();
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<SuperBean> resultBean = ResultUtil.getData(result, SuperBean.class);
                SuperBean message = resultBean.getData();
                // A typeCode other than 1, or a missing payload, shows the server's msg and leaves
                // the header unfilled.
                if (resultBean.getTypeCode() != 1 || message == null) {
                    TrStatic.Dtoast(resultBean.getMsg());
                    return;
                }
                ((TextView) header.findViewById(R.id.name)).setText(message.getTitle());
                TrStatic.setNormalImg((ImageView) header.findViewById(R.id.header), message.getAvatar());
                // content_wrap is made visible only for a non-empty summary; otherwise it keeps
                // whatever visibility the layout declares.
                if (StringUtils.isNotEmpty(message.getSummary())) {
                    header.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) header.findViewById(R.id.content)).setText(message.getSummary());
                }
            }

            // Errors and cancellation change nothing apart from the loader being closed in
            // onFinished.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The loader is closed here rather than in onSuccess, so the early return on a bad
                // result also closes it.
                loading.dismiss();
            }
        });
    }
}
