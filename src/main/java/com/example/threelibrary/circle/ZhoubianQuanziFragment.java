/*
 * Shows the nearby-circle post list for one category, with a header card and a banner for a post
 * whose upload failed. onCreateViewLazy reads the fragment arguments and builds the header and
 * failed-post views in initView. It then gives a /zhoubianSquareList request to QuanziPresent,
 * which owns the list, its adapter and the refresh layout. Each lazy resume fetches
 * /zhoubianSquareDetail to fill the header; following or unfollowing re-fetches it so the button
 * reflects the server. An unfinished post is kept as JSON in the app cache under
 * TrStatic.getCircleKey(). Its presence shows the banner and blocks writing; republishing loads it
 * into the UploadCircleImageManager singleton. Posts published elsewhere arrive as
 * "publishCommentBean" EventBus events and are put at the top of the list.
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
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareWidthImageView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class ZhoubianQuanziFragment extends DLazyFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    public static final String INTENT_INT_POSITION = "intent_int_position";
    FrameLayout grandFatherview;
    List<SquareBean> collection = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView textView;
    private Button ceshi;
    private Button read;
    private int position;
    private WrapRecyclerView recyclerView;
    RefreshLayout refreshLayout;
    public QuanziPresent quanziPresent;
    private BaseRecyclerAdapter<SquareBean> mAdapter;
    private int page = 1;
    private boolean noMore = false;
    /**
     * Fixed millisecond timestamp sent as the lastCreateTime query value by both the list and the
     * detail request; no code in this class reassigns it.
     */
    long lastCreateTime = 1642990058354L;
    /**
     * Set from the "listByuuid" argument; any non-null value hides the title bar.
     */
    private String listByuuid = null;

    private RelativeLayout failedCircleLay;
    /***失败圈圈的重新发动和删除****/
    public ImageView republish_circle_btn,cancel_circle_btn;
    private ProgressBar mProgressbar;


    private DActivity dActivity = null;
    /**
     * Category id from the arguments, sent as typeId and secondCategoryMId and handed to the
     * publish screen. If the arguments lack the key, getString yields null and the query value
     * becomes the text "null".
     */
    public String mId = "";
    public String detailType = "";

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        // Placeholder layout shown until the lazy content view is created.
        return inflater.inflate(R.layout.layout_preview,container,false);
    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_square_for_zhoubian);

        // The host activity must be a DActivity, otherwise this cast throws ClassCastException; it
        // is used later to send event 10001.
        dActivity = (DActivity) getActivity();
        /***************判断标题是否存在**************/
        if(getArguments()!=null){
            listByuuid = getArguments().getString("listByuuid");
            mId = getArguments().getString("mId");
            detailType = getArguments().getString("detailType");
        }

        // When a uuid list is requested, the title bar is hidden.
        if(listByuuid !=null)
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        // The loading popup is dismissed in getCategoryDetail's onFinished, whether the request
        // succeeds or fails.
        loading = TrStatic.getLoading(getActivity());

        // Must run after setContentView because it looks views up in the content layout. It also
        // inflates headerView, which is attached below.
        initView();

        recyclerView = (WrapRecyclerView)findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        //设置adapter
        quanziPresent = new QuanziPresent(getActivity(),this,recyclerView,refreshLayout);
        RequestParams params = getDParams(TrStatic.API + "/zhoubianSquareList");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("typeId",""+mId);
        params.addQueryStringParameter("detailType",""+detailType);
        // The same mId is sent under both typeId and secondCategoryMId.
        params.addQueryStringParameter("secondCategoryMId",""+mId); // 二级标签查询
        quanziPresent.setParams(params);
        quanziPresent.init();

        // headerView is non-null here because initView has already inflated it.
        recyclerView.addHeaderView(headerView);
    }


    /**
     * 改变关注状态
     */
    public void changeGuanzhuState(int hasGuanzhu){
        // Network callbacks can call this after the fragment is detached, so it returns when there
        // is no context or header.
        if(headerView==null || getContext() == null)
            return;
        guanzhu = (SuperButton) headerView.findViewById(R.id.guanzhu);
        // A value of 1 means followed (grey text, white fill, grey outline); any other value is
        // drawn as not followed (white text, red fill). The value is stored in the button's tag so
        // the click handler and the error paths can read the current state back.
        if(hasGuanzhu ==1){
            guanzhu.setTextColor(ContextCompat.getColor(getContext(),R.color.darkgrey));
            guanzhu.setShapeSolidColor(getResources().getColor(R.color.white));
            guanzhu.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            guanzhu.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            guanzhu.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            guanzhu.setText("已关注");
            guanzhu.setUseShape();
            guanzhu.setTag(hasGuanzhu);
        }else{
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
     * Loads the category shown in the header. It runs on every lazy resume and again after each
     * follow or unfollow reply.
     */
    public void getCategoryDetail(){
        RequestParams params = getDParams(TrStatic.API + "/zhoubianSquareDetail");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("typeId",""+mId);
        params.addQueryStringParameter("detailType",""+detailType);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean data = ResultUtil.getData(result, Category.class);
                // category is stored before the view guard, so the write button and the follow
                // requests can use it even when the header cannot be filled.
                category =(Category) data.getData();
                if(headerView==null || getContext() == null)
                    return;
                SquareWidthImageView imageView = (SquareWidthImageView) headerView.findViewById(R.id.title_img);
                TextView title = headerView.findViewById(R.id.item_title);
                TextView intro = headerView.findViewById(R.id.intro);
                guanzhu = headerView.findViewById(R.id.guanzhu);

                TrStatic.setImageViewByUrl(imageView,category.getImgUrl(),getContext());
                TrStatic.setText(title,category.getName());
                TrStatic.setText(intro,category.getDiscription());
                // The tag is set here first; the button is then hidden, but its click listener is
                // still attached.
                changeGuanzhuState(category.getHasGuanzhu());
                guanzhu.setVisibility(View.GONE);
                /********************设置关注事件*********************/
                guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the tag written by changeGuanzhuState: 1 sends an unfollow
                        // request, anything else sends a follow request.
                        if((int)guanzhu.getTag() ==1){
                            delGuanzhu();
                        }else{
                            guanzhu();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
                // Stops any running refresh or load-more animation and dismisses the loading popup
                // after every outcome.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loading.dismiss();
            }
        });

    }
    /**
     * Puts the post at index 0 of the presenter's own list and refreshes its adapter; a null post
     * is ignored.
     */
    public void  addSquareItem(SquareBean squareBean){
        if(squareBean!=null){
            quanziPresent.collection.add(0,squareBean);
            quanziPresent.mAdapter.refresh(quanziPresent.collection);
        }
    }

    // 关注区域***************************************************
    public View headerView;
    public SuperButton guanzhu;
    /**
     * 关注
     */
    public void guanzhu(){
        // Shows "..." while the request is in flight; the cancel and error paths redraw the button
        // from the unchanged tag.
        guanzhu.setText("...");
        RequestParams params = TrStatic.getParams("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid",category.getmId());


        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Only results of type 2 are handled; other types leave the button text as it is.
                if(type ==2){
                    ResultBean data = ResultUtil.getData(result, Category.class);
                    // typeCode 1 means the follow succeeded. Otherwise only the label changes and
                    // the tag keeps its old value.
                    if(data.getTypeCode()==1){
                        TrStatic.Dtoast("关注成功");
                        changeGuanzhuState(1);
                    }else{
                        guanzhu.setText("未关注");
                    }
                    // Sends event 10001 through the host activity and re-fetches the detail so the
                    // header matches the server.
                    dActivity.sendEvent(10001);
                    getCategoryDetail();

                }

            }
            @Override
            public void onCancelled(Callback.CancelledException cex) { changeGuanzhuState((int)guanzhu.getTag()); }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                changeGuanzhuState((int)guanzhu.getTag());
                TrStatic.Dtoast("网络错误，请重试");
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 取消关注
     */

    public void delGuanzhu() {
        guanzhu.setText("...");
        // Mirrors guanzhu: the same flow against /delGuanzhuCategory, moving the state to 0 on
        // success.
        RequestParams params = TrStatic.getParams("/delGuanzhuCategory");
        params.addQueryStringParameter("friendUuid",category.getmId());

        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                if(type ==2){
                    ResultBean data = ResultUtil.getData(result, Category.class);
                    if(data.getTypeCode() ==1){
                        TrStatic.Dtoast("已取消关注");
                        changeGuanzhuState(0);
                    }else{
                        // On a non-success code, the label goes back to the followed text while
                        // the tag stays unchanged.
                        guanzhu.setText("已关注");
                    }
                    dActivity.sendEvent(10001);
                    getCategoryDetail();
                }

            }
            @Override
            public void onCancelled(Callback.CancelledException cex) { changeGuanzhuState((int)guanzhu.getTag()); }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                changeGuanzhuState((int)guanzhu.getTag());
                TrStatic.Dtoast("网络错误，请重试");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private LoadingPopupView loading;
    private Handler mHandler;

    /**
     * Restarts the cached failed post. The banner is hidden and the manager's three lists are
     * cleared before being refilled, so entries from an earlier attempt are not mixed in. If a key
     * is missing, getString throws; the exception is only printed, so the lists stay empty and no
     * upload starts.
     */
    private void republishCircle(){
        String cache = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        failedCircleLay.setVisibility(View.GONE);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        try {
            JSONObject jsonObject = new JSONObject(cache);
            //加载未上传的图片列表
            String uploadPicsUrl = jsonObject.getString("uploadPicsUrl");

            // A comma-joined string such as "a.jpg,b.jpg" is split into two entries; an empty
            // string adds nothing.
            if(uploadPicsUrl != null && !uploadPicsUrl.equals("")){
                String[] split = uploadPicsUrl.split(",");
                for(String one:split)
                    UploadCircleImageManager.getInstance().getUploadPicList().add(one);
            }

            //加载已经上传的图片列表
            String qiniuPicsUrl = jsonObject.getString("qiniuPicsUrl");
            if(qiniuPicsUrl != null && !qiniuPicsUrl.equals("")){
                String[] split = qiniuPicsUrl.split(",");
                for(String one:split)
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(one);
            }

            String content = jsonObject.getString("content");
            String selectTags = jsonObject.getString("selectTags");
            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);

            // The upload starts only after the picture lists, content and tags are all set on the
            // manager.
            UploadCircleImageManager.getInstance().uploadCircleImages();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置发送失败的圈圈的百分比
     */

    private void setFailedProgress(String circleStr){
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
     * Null-checked because it may be called before initView has found the banner.
     */
    public void setFaileCircleVisiblity(int visible){
        if (failedCircleLay != null) {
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
     * Null-checked so upload callbacks that arrive before initView are ignored.
     */
    public void updateProgressPercent(int percent){
        if(mProgressbar != null){
            mProgressbar.setProgress(percent);
        }
    }

    public void setProgressVisibility(int visibility){
        if(mProgressbar != null){
            mProgressbar.setVisibility(visibility);
        }
    }


    /**
     * The header is refreshed on every lazy resume, so follow changes made on other screens show
     * up.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        getCategoryDetail();

    }

    private String CategoryId;
    private Category category;

    private String name;
    private String tabName;

    @Override
    @Subscribe
    public void onEvent(EventUtil event){
        // Only the "publishCommentBean" message is handled. If the data cannot be cast to
        // SquareBean, the exception is caught and a toast is shown instead of crashing.
        event.getMsg();
        if("publishCommentBean".equals(event.getMsg())){
            try{
                SquareBean commentBean = (SquareBean) event.getData();
                addSquareItem(commentBean);
            }catch (Exception e){
                TrStatic.Dtoast("发生了什么错误，记得告诉客服哦。");
            }
        }
    }

    /**
     * Removes pending what == 1 messages from handler and unregisters this fragment from the
     * default EventBus.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        /**
         * 将Hander消息清除
         * */
        handler.removeMessages(1);
        /**注销EventBus**/
        EventBus.getDefault().unregister(this);
    }



    /**
     * Expects path to be an Integer drawable resource id; any other type makes the cast throw
     * ClassCastException.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //设置图片路径，这里传入的是本地图片资源id
            imageView.setImageResource((Integer) path);
        }
    }


    /**
     * Routes the two banner buttons to the same actions as the listeners set in initView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.republish_circle_btn) {
            republishCircle();
        } else if (id == R.id.cancel_circle_btn) {
            cancelPublishCircle();
        }
    }

    /**
     * Discards the failed post. It hides the banner, resets the bar and the manager's percent to
     * 0, and clears the picture lists. It then overwrites the cache entry with an empty string,
     * which initView and the write button treat as no pending post.
     */
    private void cancelPublishCircle(){
        failedCircleLay.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
        mProgressbar.setProgress(0);
        UploadCircleImageManager.getInstance().setFailedPercent(0);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();

        BaseApplication.cacheController.relace(new CacheManagerModel(TrStatic.getCircleKey(),""));
    }


    /**
     * Finds the banner, progress bar and title-bar views, wires their clicks, and shows the banner
     * only when a failed post is cached.
     */
    public void initView(){
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflated with no parent; it is attached later as the recycler view's header.
        headerView = mInflater.inflate(R.layout.quanzi_header_view, null);


        failedCircleLay = findViewById(R.id.failed_circle_lay);
        republish_circle_btn =  findViewById(R.id.republish_circle_btn);
        cancel_circle_btn =  findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        write = findViewById(R.id.write);
        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes whichever activity AppManager reports as current.
                AppManager.getAppManager().currentActivity().finish();
            }
        });

        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing is refused while an upload runs, or while a failed post is still cached.
                // It also does nothing until the category detail has loaded, because the title
                // comes from category.
                if(UploadCircleImageManager.getInstance().getIsUploading()){
                    TrStatic.Dtoast(getContext(),"家园发布中，请稍后再试");
                    return ;
                }

                String cache = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                if(cache !=null && !cache.equals("")){
                    TrStatic.Dtoast(getContext(),"有家园发布失败，请重试或取消");
                    return;
                }

                if(category == null){
                    return;
                }

                if(TrStatic.iflogin(true)){
                    Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mId",mId);
                    bundle.putString("title",category.getName());
                    bundle.putBoolean("needSelectTag",true);
                    bundle.putBoolean("canSelectTag",false);
                    intent.putExtras(bundle);
                    // Started from the host activity with request code 3302, so the result is
                    // delivered to the activity rather than to this fragment.
                    getActivity().startActivityForResult(intent,3302);
                }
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

        // An empty or absent cache entry means there is no failed post; otherwise the banner and
        // bar appear with the stored percent.
        String cache = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        if(cache != null && !cache.equals("")){
            failedCircleLay.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            setFailedProgress(cache);
        }else{
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化Handler
     */
    public void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) { //判断标志位
                    case 1:
                        break;
                    case 2:

                        break;
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        ;
    };


    LinearLayout how;
    LinearLayout write,back;
}
