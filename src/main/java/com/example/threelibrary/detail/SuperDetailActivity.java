/*
 * Shows a detail screen whose body is chosen by the launch bundle. onCreate reads title, fun and
 * detailType, builds one CommentPresent, and hands it to whichever content helper matches:
 * CircleFun, BaobaoRijiFun, WebFun, MessageFun or PhotoFun. Some detail types get comments only,
 * with no helper. Comment fetches for web and comment-only screens are delayed 500 ms on xUtils'
 * task runner, and they are skipped once onDestroy has nulled the presenter. getSuperDetail is a
 * second path that asks the server for the detail and builds the helper from funType. Events with
 * type code 10032 feed a base64 payload into sharing.
 */
package com.example.threelibrary.detail;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.fun.BaobaoRijiFun;
import com.example.threelibrary.detail.fun.CircleFun;
import com.example.threelibrary.detail.fun.MessageFun;
import com.example.threelibrary.detail.fun.PhotoFun;
import com.example.threelibrary.detail.fun.WebFun;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.SuperDetailBean;
import com.example.threelibrary.present.CommentPresent;
import com.example.threelibrary.util.CommentMsgUtil;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SuperDetailActivity extends DActivity {
    public int funType = -1; //--- fun参数分辨的圈子、图文、网页
    public int funDetailType = -1;
    /**
     * Bundle key names for a list position and a tab name; this class does not read them itself.
     */
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    LinearLayout msg_area;
    LinearLayout comment_area;
    LinearLayout webview_wrap;
    CommentPresent commentPresent;
    /**
     * Parent id read from the bundle. It is passed to the comment presenter and to the message and
     * photo helpers.
     */
    public String queryParentMId = null;
    /**
     * Content helpers, set only by the branch that matches detailType or funType; onDestroy
     * releases the circle and web ones.
     */
    CircleFun circleFun = null;
    BaobaoRijiFun baobaoRijiFun = null;
    MessageFun messageFun = null;
    WebFun webFun = null;



    /**
     * For type code 10032, this closes the loading dialog, stores the event's base64 data on the
     * activity's share info, and starts a share. Every event, matched or not, then goes on to the
     * superclass handler.
     */
    @Override
    public void sendMsgToApp(ResultBean<SuperBean>eventUtil){
        if(eventUtil.getTypeCode() == 10032){
            dismissLoadingDialog();
            String dataBase64Str = eventUtil.getData().dataBase64Str;
            dActivity.shareInfo.setDataBase64Str(dataBase64Str);
            TrStatic.share(dActivity.shareInfo);
        }
        super.sendMsgToApp(eventUtil);
    }

    @Override
    public void dobusiness(Context mContext, int index) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Minit and the findViewById calls below, which look up
        // views in it.
        setContentView(R.layout.activity_circle_deitail);
        Minit(this);
        if(paramBundle != null){
            String title = paramBundle.getString("title","详情");
            String detailType = paramBundle.getString("detailType");
            this.detailType = detailType;

            if(commonTitleBar.tvCenter != null){
                commonTitleBar.tvCenter.setText(title);
            }

        }

        TrStatic.getScreenWidth();
        TrStatic.getScreenHeight();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webview_wrap = (LinearLayout)findViewById(R.id.webview_wrap);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // detailType is read a second time here. If the bundle has no "detailType", it falls back
        // to funType as text; for example fun=3 gives "3" and selects the web branch below.
        if(paramBundle != null){
            funType = paramBundle.getInt("fun");
            this.detailType = paramBundle.getString("detailType",funType+"");
            queryParentMId = paramBundle.getString("queryParentMId");
        }

        // A single presenter serves every branch. It is built with mId, funType, "1" and the
        // resolved detailType, and its callback is left empty.
        commentPresent = new CommentPresent(thisActivity,mId,funType,"1",this.detailType) {
            @Override
            protected void callback(CommenCallBackBean commenCallBackBean) {
            }
        };
        commentPresent.setQueryParentMId(queryParentMId);

        msg_area = (LinearLayout)findViewById(R.id.msg_area);
        comment_area = (LinearLayout)findViewById(R.id.comment_area);
        // The comment list is switched off by default.
        commentPresent.setNoCommnentList(true);

        // In the helper branches, initCommitView binds the input and list areas before the
        // helper's init runs and before any comment fetch.
        if(detailType.equals("2")){
            circleFun = new CircleFun(thisActivity,commentPresent);
            circleFun.setId(id);
            circleFun.setmId(mId);
            commentPresent.initCommitView(msg_area, comment_area);
            circleFun.init();
            commentPresent.showCollectWrap();
            commentPresent.getComment();
        }


        if(detailType.equals("12031")){
            baobaoRijiFun = new BaobaoRijiFun(thisActivity,commentPresent);
            baobaoRijiFun.setId(id);
            baobaoRijiFun.setmId(mId);
            commentPresent.initCommitView(msg_area, comment_area);
            baobaoRijiFun.init();
            commentPresent.showCollectWrap();
            commentPresent.getComment();
        }

        // Web page with comments below it. When the presenter reports type code 10001, a new event
        // with that code is forwarded into the page through webFun.
        if(detailType.equals("3")){
            commentPresent.setCommentPosition(2);
            commentPresent.setOnCommentListener(new CommentPresent.OnCommentListener() {
                @Override
                public void callback(CommentMsgUtil commenCallBackBean) {
                    if(commenCallBackBean.getTypeCode().intValue() == 10001){
                        EventUtil eventUtil = new EventUtil();
                        eventUtil.setTypeCode(10001);
                        webFun.sendMsgToWeb(eventUtil);
                    }

                }
            });
            webFun = new WebFun(thisActivity,commentPresent);
            // With no bundle, the WebFun is created but never configured or initialised; the
            // comment fetch is still scheduled below.
            if(paramBundle != null){
                String webUrl = paramBundle.getString("webUrl","");
                Boolean progressViewStatus = paramBundle.getBoolean("progressViewStatus",true);
                webFun.setId(id);
                webFun.setWebUrl(webUrl);
                webFun.setProgressViewStatus(progressViewStatus);
                commentPresent.initCommitView(msg_area, comment_area);
                webFun.init();
            }

            // Comments load 500 ms after the page starts. The null check matters because onDestroy
            // nulls commentPresent, so a run after the activity closes does nothing.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(commentPresent != null){
                        commentPresent.getComment();
                    }

                }
            },500L);
        }

        // This check uses funType, not detailType, so it can run after the "3" branch. Any WebFun
        // that branch made is destroyed before it is replaced.
        if(funType == 4){
            if(webFun != null){
                webFun.destroy();
            }
            webFun = new WebFun(thisActivity,commentPresent);
            String webUrl = "" ;
            // Without a bundle the progress view is off; with one it defaults to on.
            Boolean progressViewStatus = false;
            if(paramBundle != null){
                webUrl = paramBundle.getString("webUrl","");
                progressViewStatus = paramBundle.getBoolean("progressViewStatus",true);
            }
            webFun.setId(id);
            webFun.setWebUrl(webUrl);
            webFun.setProgressViewStatus(progressViewStatus);
            // With no URL, only comments are shown, and they are fetched at once rather than
            // delayed.
            if(StringUtils.isEmpty(webUrl)){
                commentPresent.initCommitView(msg_area, comment_area);
                commentPresent.getComment();
            }else{
                commentPresent.initCommitView(msg_area, comment_area);
                webFun.init();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(commentPresent != null){
                            commentPresent.getComment();
                        }
                    }
                },500L);
            }

        }

        // Comment-only screen: the presenter also gets the upper message area, shows comments in
        // position 2, and shows a custom empty-list message.
        if(detailType.equals("25")){
            commentPresent.setMsgAreaUp((LinearLayout)findViewById(R.id.msg_area_up));
            commentPresent.setCommentPosition(2);
            commentPresent.initCommitView(msg_area, comment_area);
            commentPresent.recyclerView.setEmptyMsg("暂时还没有留言哦");
            commentPresent.setOnCommentListener(new CommentPresent.OnCommentListener() {
                @Override
                public void callback(CommentMsgUtil commenCallBackBean) {
                    // webFun is only non-null here if the funType 4 branch created one, so without
                    // that check the 10001 code is ignored.
                    if(commenCallBackBean.getTypeCode().intValue() == 10001 && webFun != null){
                        EventUtil eventUtil = new EventUtil();
                        eventUtil.setTypeCode(10001);
                        webFun.sendMsgToWeb(eventUtil);
                    }

                }
            });
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(commentPresent != null){
                        commentPresent.getComment();
                    }

                }
            },500L);
        }


        // Same comment-only setup as "25", but the listener takes no action on any code.
        if(detailType.equals("28")){
            commentPresent.setMsgAreaUp((LinearLayout)findViewById(R.id.msg_area_up));
            commentPresent.setCommentPosition(2);
            commentPresent.initCommitView(msg_area, comment_area);
            commentPresent.recyclerView.setEmptyMsg("暂时还没有留言哦");
            commentPresent.setOnCommentListener(new CommentPresent.OnCommentListener() {
                @Override
                public void callback(CommentMsgUtil commenCallBackBean) {
                    int typeCode = commenCallBackBean.getTypeCode().intValue();

                }
            });
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(commentPresent != null){
                        commentPresent.getComment();
                    }

                }
            },500L);
        }




        // Message detail: the helper also gets the parent id, and comments are fetched
        // immediately, without the delay.
        if(detailType.equals("504")){
            messageFun = new MessageFun(thisActivity,commentPresent);
            messageFun.setId(id);
            messageFun.setmId(mId);
            messageFun.setQueryParentMId(queryParentMId);
            commentPresent.initCommitView(msg_area, comment_area);
            messageFun.init();
            commentPresent.getComment();
        }


        // One photo helper covers all three detail types. It is kept only in a local variable, so
        // onDestroy never reaches it.
        if(detailType.equals("301") || detailType.equals("302") || detailType.equals("303")){
            PhotoFun photoFun = new PhotoFun(thisActivity,commentPresent);
            photoFun.setId(id);
            photoFun.setmId(mId);
            photoFun.setQueryParentMId(queryParentMId);
            commentPresent.initCommitView(msg_area, comment_area);
            photoFun.init();
            commentPresent.getComment();
        }



    }


    /**
     * Requests the detail from API + "/getSuperDetail", with mId, fun and detailType as query
     * parameters. The response is parsed into a SuperDetailBean.
     */
    public void getSuperDetail(){
        RequestParams requestParams = TrStatic.getParams(TrStatic.API+ "/getSuperDetail");
        requestParams.addQueryStringParameter("mId", mId);
        requestParams.addQueryStringParameter("fun", funType+"");
        requestParams.addQueryStringParameter("detailType", this.detailType+"");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // The loading view is shown when the response arrives; onFinished hides it again.
                loading.show();
                ResultBean<SuperDetailBean> resultBean = ResultUtil.getData(result,SuperDetailBean.class);
                SuperDetailBean superDetailBean = resultBean.getData();
                // Content is built only when the callback's type is 2, and the helper is chosen by
                // funType: 2 for circle, 3 for web using bundle values, 4 for web using server
                // values.
                if(type == 2){
                        if(funType == 2){
                            circleFun = new CircleFun(thisActivity,commentPresent);
                            circleFun.setId(id);
                            circleFun.init();
                        }

                        if(funType == 3){
                            webFun = new WebFun(thisActivity,commentPresent);
                            String webTitle = paramBundle.getString("webTitle","详情");
                            String webUrl = paramBundle.getString("webUrl","");
                            Boolean progressViewStatus = paramBundle.getBoolean("progressViewStatus",true);
                            webFun.setId(id);
                            webFun.setWebUrl(webUrl);
                            webFun.setProgressViewStatus(progressViewStatus);
                            webFun.init();
                        }

                        if(funType == 4){
                            webFun = new WebFun(thisActivity,commentPresent);
                            String webTitle = paramBundle.getString("webTitle","详情");

                            // For funType 4, a non-empty server title replaces the bundle's
                            // webTitle and the toolbar is rebuilt with it. An empty server title
                            // leaves the toolbar as it is.
                            if(!StringUtils.isEmpty(superDetailBean.getTitle())){
                                webTitle = superDetailBean.getTitle();
                                TrStatic.initToolbar(thisActivity,R.id.toolbar,true,webTitle);
                            }

                            String webUrl = paramBundle.getString("webUrl","");
                            // A non-empty server URL overrides the bundle's webUrl; otherwise the
                            // bundle value, or "", is used.
                            if(!StringUtils.isEmpty(superDetailBean.getWebUrl())){
                                webUrl = superDetailBean.getWebUrl();
                            }
                            Boolean progressViewStatus = paramBundle.getBoolean("progressViewStatus",true);
                            webFun.setId(id);
                            webFun.setWebUrl(webUrl);
                            webFun.setProgressViewStatus(progressViewStatus);
                            webFun.init();
                        }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Runs after success or failure alike: it hides the loading view and makes the comment
            // list visible.
            @Override
            public void onFinished() {
                loading.dismiss();
                commentPresent.recyclerView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The presenter is released and nulled first, so any delayed comment fetch still pending
        // finds null and skips its work.
        commentPresent.Destroy();
        commentPresent = null;

        // The circle content is destroyed only when funType is 2; the web content when it is 3 or 4.
        if(funType == 2){
            if(circleFun != null){
                circleFun.destroy();
            }
        }

        if(funType == 3 || funType == 4){
            if(webFun != null){
                webFun.destroy();
            }
        }

        super.onDestroy();
    }
}
