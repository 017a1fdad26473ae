/*
 * Shows one circle category: a header with its picture, name, intro and follow button above a post
 * list. The list and its refreshing belong to QuanziPresent, which gets a request built from the
 * "mId" argument. getCategoryDetail fills the header and stores `category`. The publish button
 * needs `category`, and the follow calls use it too. The follow button's tag holds the current
 * follow state, which the click handler and the follow requests read. A failed post cached under
 * TrStatic.getCircleKey() shows as a bar with its stored percent; its two buttons either replay
 * the cached JSON through UploadCircleImageManager or blank the cache.
 */
package com.example.threelibrary.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.allen.library.SuperButton;
import com.example.threelibrary.AppManager;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.manager.QiniuManager.GlobalThreadManager;
import com.example.threelibrary.manager.QiniuManager.UploadCircleImageManager;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.mysql.CacheManagerModel;
import com.example.threelibrary.present.QuanziPresent;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareWidthImageView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class TongmingQuanziFragment extends DLazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    private String name ;
    private String tabName ;
    private int position ;
    List<SquareBean> collection = new ArrayList<>();
    private int page = 1;
    private String CategoryId;
    private boolean noMore = false;  //是否无法获取更多
    LinearLayout how;
    LinearLayout write;
    FrameLayout grandFatherview;
    private LoadingPopupView loading;
    private Button read;
    RefreshLayout refreshLayout;
    private WrapRecyclerView recyclerView;
    LinearLayout back;
    private Category category;
    /**
     * Sent unchanged as the lastCreateTime query parameter of both the list request and the detail
     * request; nothing in this class reassigns it.
     */
    long lastCreateTime = 1642990058354L;


    /**
     * Returns layout_preview inflated with attachToRoot false, so the view comes back unattached
     * and the caller decides where it goes.
     */
    @Nullable
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }



    private BaseRecyclerAdapter<SquareBean> mAdapter;
    private Button ceshi;

    /**
     * Only used as a flag: any non-null "listByuuid" argument hides the title bar.
     */
    private String listByuuid = null;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * initView must run before addHeaderView, because headerView is only inflated there. If the
     * arguments lack an "mId" key, Bundle.getString yields null. The string concatenation below
     * then sends the literal text "null". Without any arguments, mId keeps its default "".
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_square_for_zhoubian);
        // Kept so the follow callbacks can call sendEvent on the host activity.
        dActivity = (DActivity) getActivity();
        if (getArguments() != null){
            listByuuid = getArguments().getString("listByuuid");
            mId = getArguments().getString("mId");
            detailType = getArguments().getString("detailType");
        }
        if (listByuuid != null){
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
        loading = TrStatic.getLoading(getActivity());
        initView();
        //初始化
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        quanziPresent = new QuanziPresent(getActivity(),this,recyclerView,refreshLayout);
        // The list request carries the same lastCreateTime and secondCategoryMId pair as the
        // detail request in getCategoryDetail.
        RequestParams params = getDParams(TrStatic.API+"/tongmingSquareList");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("secondCategoryMId",""+mId);
        quanziPresent.setParams(params);
        quanziPresent.init();
        recyclerView.addHeaderView(headerView);
    }

    private DActivity dActivity =null;
    public View headerView;
    public String mId = "";
    public String detailType ="";
    public QuanziPresent quanziPresent;

    /**
     * A value of 1 draws the white, grey-outlined "已关注" style. Any other value, for example 0 or
     * 2, draws the light-red "关注" style. The value is stored as the button's tag, and every later
     * decision reads it back. For example, after changeGuanzhuState(2) the tag is 2, so a click
     * calls guanzhu() rather than delGuanzhu().
     */
    public void changeGuanzhuState(int hasGuanzhu){
        // Does nothing until initView() has inflated the header, or once the fragment has left its screen.
        if (headerView == null || getContext() == null){
            return;
        }
        guanzhu = headerView.findViewById(R.id.guanzhu);
        if (hasGuanzhu == 1){
            guanzhu.setTextColor(ContextCompat.getColor(getContext(),R.color.darkgrey));
            guanzhu.setShapeSolidColor(getResources().getColor(R.color.white));
            guanzhu.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            guanzhu.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            guanzhu.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            guanzhu.setText("已关注");
            guanzhu.setUseShape();
            guanzhu.setTag(hasGuanzhu);
        }else {
            guanzhu.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            guanzhu.setShapeSolidColor(getResources().getColor(R.color.light_red));
            guanzhu.setShapeSelectorNormalColor(getResources().getColor(R.color.light_red));
            guanzhu.setShapeSelectorPressedColor(getResources().getColor(R.color.light_red));
            guanzhu.setShapeStrokeColor(getResources().getColor(R.color.light_red));
            guanzhu.setText("关注");
            guanzhu.setUseShape();
            guanzhu.setTag(hasGuanzhu);
        }
    }


    /**
     * Loads the category detail and applies it to the header. onResumeLazy calls this, and so does
     * every handled follow or unfollow reply, so the header and the follow state are re-read from
     * the server each time. Each call sets a fresh click listener on the follow button. onFinished
     * ends both refresh animations and dismisses the loading popup, whatever the outcome.
     */
    public void getCategoryDetail(){
        RequestParams params = getDParams(TrStatic.API+"/tongmingSquareDetail");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("secondCategoryMId",""+mId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean = ResultUtil.getData(result,Category.class);
                // Assigned before the view check, so the publish button and the follow requests
                // still get the category even when the header can no longer be drawn.
                category = (Category) resultBean.getData();
                if (headerView == null || getContext() == null){
                    return;
                }
                SquareWidthImageView titleImg = headerView.findViewById(R.id.title_img);
                TextView titleView = headerView.findViewById(R.id.item_title);
                TextView introView = headerView.findViewById(R.id.intro);
                guanzhu = headerView.findViewById(R.id.guanzhu);
                TrStatic.setImageViewByUrl(titleImg,category.getImgUrl() , getContext());
                TrStatic.setText(titleView,category.getName());
                TrStatic.setText(introView,category.getDiscription());
                // Styles the button and sets its tag; the next line then hides it.
                changeGuanzhuState(category.getHasGuanzhu());
                guanzhu.setVisibility(View.GONE);
                guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is already set here, since changeGuanzhuState just passed the
                        // same header and context checks. A tag of 1 means followed, so the click
                        // unfollows; any other tag follows.
                        if ((int)guanzhu.getTag() == 1){
                            delGuanzhu();
                        }else {
                            guanzhu();
                        }
                    }
                });
            }
            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loading.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Puts the post at index 0 of the presenter's list so it appears at the top, then redraws the
     * adapter from that list; null is ignored.
     */
    public void addSquareItem(SquareBean squareBean){
        if (squareBean != null){
            quanziPresent.collection.add(0,squareBean);
            quanziPresent.mAdapter.refresh(quanziPresent.collection);
        }
    }

    /**
     * Shows "..." while the request runs. Only replies with type 2 are acted on. A typeCode of 1
     * switches the button to the followed style. Any other typeCode only changes the text to
     * "未关注", leaving the tag as it was. Both outcomes send event 10001 and reload the detail,
     * which redraws the button from the server's state.
     */
    public void guanzhu(){
        guanzhu.setText("...");
        RequestParams params = TrStatic.getParams("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid",category.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                if (type == 2){
                    if (ResultUtil.getData(result,Category.class).getTypeCode() == 1){
                        TrStatic.Dtoast("关注成功");
                        changeGuanzhuState(1);
                    }else {
                        guanzhu.setText("未关注");
                    }
                    dActivity.sendEvent(10001);
                    getCategoryDetail();
                }
            }
            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // The tag still holds the state from before the request, so this undoes the "..."
                // text.
                changeGuanzhuState((Integer)guanzhu.getTag());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                changeGuanzhuState((Integer)guanzhu.getTag());
                TrStatic.Dtoast("网络错误，请重试");
            }
        });
    }


    /**
     * Mirrors guanzhu() in the other direction: a typeCode of 1 sets state 0, otherwise the text
     * falls back to "已关注". Unlike guanzhu(), its onFinished leaves the refresh animations alone.
     */
    public void delGuanzhu(){
        guanzhu.setText("...");
        RequestParams params = TrStatic.getParams("/delGuanzhuCategory");
        params.addQueryStringParameter("friendUuid",category.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                if (type == 2){
                    if (ResultUtil.getData(result,Category.class).getTypeCode() == 1){
                        TrStatic.Dtoast("已取消关注");
                        changeGuanzhuState(0);
                    }else {
                        guanzhu.setText("已关注");
                    }
                    dActivity.sendEvent(10001);
                    getCategoryDetail();
                }
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                changeGuanzhuState((Integer)guanzhu.getTag());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                changeGuanzhuState((Integer)guanzhu.getTag());
                TrStatic.Dtoast("网络错误，请重试");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private RelativeLayout failedCircleLay;
    public ImageView republish_circle_btn;
    public ImageView cancel_circle_btn;
    public SuperButton guanzhu;
    private ProgressBar mProgressbar;
    private Handler mHandler;

    public void initView() {
        // Inflated with a null parent; onCreateViewLazy attaches it to the recycler as a header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.quanzi_header_view,null);
        failedCircleLay = (RelativeLayout)findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView)findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView)findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar)findViewById(R.id.progress_bar);
        write = findViewById(R.id.write);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes whatever activity AppManager reports as current, not necessarily
                // getActivity().
                AppManager.getAppManager().currentActivity().finish();
            }
        });
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //正在上传图片
                if(UploadCircleImageManager.getInstance().getIsUploading()){

                    TrStatic.Dtoast(getContext(),"家园发布中，请稍后再试");
                    return;
                }
                //有发布失败的家园
                String circleStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                // Any non-empty cached post blocks a new one; cancelPublishCircle blanks this
                // entry with "".
                if(circleStr != null && !circleStr.equals("")){
                    TrStatic.Dtoast(getContext(),"有家园发布失败，请重试或取消");
                    return;
                }
                if (!TrStatic.iflogin(true)){
                    return;
                }
                if (category == null){
                    return;
                }
                //没有发布消息
                Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mId",mId);
                bundle.putString("title",category.getName());
                bundle.putBoolean("needSelectTag",true);
                intent.putExtras(bundle);
                // Started from the host activity, so the result for request code 3302 goes to the
                // activity's onActivityResult.
                getActivity().startActivityForResult(intent,3302);
            }
        });
        republish_circle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                republishCircle();
            }
        });
        cancel_circle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPublishCircle();
            }
        });

        // On each view creation, a non-empty cached post shows the failed bar and restores its
        // stored percent.
        String circleStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        if(circleStr != null && !circleStr.equals("")){
            failedCircleLay.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            setFailedProgress(circleStr);
        } else {
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }
    }

    public void initHandler() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){

                }

            }
        };
    }


    /*发布有图片消息失败，需要重新发布*/
    private void republishCircle(){
        // Hides the bar and empties the manager's three lists so entries from an earlier attempt
        // don't mix in. It then refills two of them from the cached JSON and starts
        // uploadCircleImages. Each list field is a comma-separated string; for example,
        // "a.jpg,b.jpg" adds two entries and "" adds none. If a key is missing, getString throws
        // JSONException. That exception is only printed, so the lists stay empty, no upload starts
        // and the bar remains hidden.
        String circleStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        failedCircleLay.setVisibility(View.GONE);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        //重新上传图片到七牛
        try {
            JSONObject jsonObject = new JSONObject(circleStr);
            String uploadPicsUrl = jsonObject .getString("uploadPicsUrl");
            if(uploadPicsUrl != null && !uploadPicsUrl.equals("")){
                String[] picsUrl = uploadPicsUrl.split(",");
                for(String str : picsUrl){
                    UploadCircleImageManager.getInstance().getUploadPicList().add(str);
                }
            }

            String qiniuPicsUrl = jsonObject .getString("qiniuPicsUrl");
            if (qiniuPicsUrl != null && !qiniuPicsUrl.equals("")) {
                String[] picsUrl = qiniuPicsUrl.split(",");
                for(String str : picsUrl){
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(str);
                }
            }
            String content = jsonObject .getString("content");
            String selectTags = jsonObject .getString("selectTags");
            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);
            //启动重新上传线程,并且上传图片到七牛成功之后发布消息
            UploadCircleImageManager.getInstance().uploadCircleImages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*发布家园到服务器失败，需要重新发布
    * circleStr:json类型
    * */

    private void setFailedProgress(String circleStr){
        // Reads the stored int "percent" into both the bar and the manager's failed percent. Bad
        // JSON or a missing key is printed, and both stay unchanged.
        try {
            JSONObject jsonObject = new JSONObject(circleStr);
            int percent = jsonObject.getInt("percent");
            mProgressbar.setProgress(percent);
            UploadCircleImageManager.getInstance().setFailedPercent(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initView has bound failedCircleLay.
     */
    public void setFaileCircleVisiblity(int visible){
        if(failedCircleLay != null){
            failedCircleLay.setVisibility(visible);
        }
    }

    public void updateProgressView(final int type){
        GlobalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Does nothing until initView has bound the progress bar; the same guard applies in
     * setProgressVisibility.
     */
    public void updateProgressPercent(int percent){
        if(mProgressbar != null){
            mProgressbar.setProgress(percent);
        }
    }

    public void setProgressVisibility(int visiblity){
        if(mProgressbar != null){
            mProgressbar.setVisibility(visiblity);
        }
    }


    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Reloads the header on every lazy resume, so follow changes made elsewhere show up on
        // return.
        getCategoryDetail();
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops queued what=1 messages so handler does not change textView or progressBar once the
        // view is gone.
        handler.removeMessages(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id to the same actions the anonymous listeners in initView run.
        int id = v.getId();
        if (id == R.id.republish_circle_btn) {
            republishCircle();
        } else if (id == R.id.cancel_circle_btn) {
            cancelPublishCircle();
        }
    }

    /**
     * Resets the bar to hidden and 0, zeroes the manager's failed percent and empties its three
     * lists. It then replaces the cached post with "". The write button and initView treat that
     * empty value as no failed post.
     */
    private void cancelPublishCircle() {
        failedCircleLay.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
        mProgressbar.setProgress(0);
        UploadCircleImageManager.getInstance().setFailedPercent(0);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        //清空缓存
        BaseApplication.cacheController.relace(new CacheManagerModel(TrStatic.getCircleKey(), ""));
    }

    /**
     * Reacts the same to every message, whatever its what value: it shows textView and hides
     * progressBar.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    // 内部类，负责加载图片
    private class BannerImageLoader extends ImageLoader {
        /**
         * The path must be a boxed Integer drawable resource id; any other type fails the cast
         * with ClassCastException. The image is center-cropped to fill the view.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((Integer)path);
        }
    }
}
