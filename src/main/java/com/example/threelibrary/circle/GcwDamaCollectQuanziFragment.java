/*
 * Shows the signed-in user's collected square posts and manages a pending failed post above the
 * list. onCreateViewLazy sets the layout, reads the fragment arguments and builds a
 * collectSquareList request; QuanziPresent then loads, pages and renders it. A follow button in
 * headerView is kept in sync by changeGuanzhuState, which stores the applied state in the button's
 * tag; guanzhu and delGuanzhu toggle it, and their failure paths restore it from that tag. A
 * failed post is kept as JSON in the cache under TrStatic.getCircleKey(): republishCircle loads it
 * back into UploadCircleImageManager and restarts the upload, and cancelPublishCircle clears it. A
 * "publishCommentBean" event puts a new item at the top of the list.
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
import com.example.threelibrary.model.SuperBean;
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

/**
 * The lazy-creation hooks (getPreviewLayout, onCreateViewLazy, onResumeLazy, onDestroyViewLazy)
 * come from DLazyFragment. Clicks on the failed-post buttons are routed through onClick here or
 * through the listeners set in initView.
 */
public class GcwDamaCollectQuanziFragment extends DLazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    //这里是先声明
    List<SquareBean> collection = new ArrayList<SquareBean>();
    private int page = 1;
    private boolean noMore = false;
    /**
     * Fixed millisecond timestamp sent as lastCreateTime by both the list request and
     * getCategoryDetail. No shown code changes it.
     */
    long lastCreateTime =  1642990058354L;
    private LoadingPopupView loading;

    private WrapRecyclerView recyclerView;
    RefreshLayout refreshLayout;
    /**
     * Read from the arguments. When it is non-null, the title bar is hidden.
     */
    private String listByuuid=null;
    private DActivity dActivity=null;
    /**
     * Defaults to "". When arguments are present it is replaced by the "mId" argument, which may
     * itself be null. It is sent as secondCategoryMId on the list request and passed to the
     * publish screen.
     */
    public String mId="";
    public String detailType="";

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    private int position;
    private String tabName;

    /**
     * Found again in headerView on every state change. Its tag holds the last state applied by
     * changeGuanzhuState: 1 means followed, anything else means not followed.
     */
    public SuperButton guanzhu;
    /**
     * Inflated in initView with no parent. The header methods return early while it is null.
     */
    public View headerView;
    private String name;
    private String CategoryId;
    /**
     * Filled by getCategoryDetail. guanzhu, delGuanzhu and the write click read its mId or name.
     */
    private SuperBean category;


    FrameLayout grandFatherview;

    LinearLayout back;
    LinearLayout how;
    LinearLayout write;
    /**
     * Owns the visible list (collection), its adapter and the refresh/load-more handling for the
     * collected posts.
     */
    public QuanziPresent quanziPresent;

    /**
     * Bar shown while a failed post is cached, with retry and cancel buttons and its own progress
     * bar.
     */
    private RelativeLayout failedCircleLay;
    public ImageView cancel_circle_btn;
    public ImageView republish_circle_btn;
    private ProgressBar mProgressbar;

    private Handler mHandler;



    private Button ceshi;

    private TextView textView;

    private ProgressBar progressBar;

    private Button read;

    private BaseRecyclerAdapter<SquareBean> mAdapter;

    /**
     * Any message shows textView and hides progressBar. onDestroyViewLazy removes pending what=1
     * messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Placeholder view shown before the lazy content is created.
     */
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }




    /**
     * The order matters. setContentView must run before any findViewById, initView must finish
     * before the list is built, and the presenter needs recyclerView and refreshLayout already
     * found.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_square_for_zhoubian);
        dActivity=(DActivity)getActivity();

        this.findTextView(R.id.title).setText("我的收藏");
        this.findView(R.id.write).setVisibility(View.INVISIBLE);


        // With no arguments, mId and detailType keep "" and listByuuid stays null.
        if(getArguments() != null){

            listByuuid=getArguments().getString("listByuuid");
            mId=getArguments().getString("mId");
            detailType=getArguments().getString("detailType");
        }
        if(listByuuid!=null){
            this.findViewById(R.id.title_layout).setVisibility(View.GONE);
        }

        // Dismissed in getCategoryDetail's onFinished.
        loading=TrStatic.getLoading(getActivity());

        initView();

        recyclerView=(WrapRecyclerView)findViewById(R.id.recyclerView);

        recyclerView=(WrapRecyclerView)findViewById(R.id.recyclerView);

        refreshLayout=(RefreshLayout)findViewById(R.id.refreshLayout);


        // The empty message is shown when the collection has no posts. The query parameters must
        // be set before init(), which starts the load.
        quanziPresent=new QuanziPresent(getActivity(),this,recyclerView,refreshLayout);
        quanziPresent.emptyMsg="你还没有收藏任何广场动态";
        RequestParams params = getDParams(TrStatic.API + "/collectSquareList");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("secondCategoryMId",""+mId);
        params.addQueryStringParameter("detailType",""+detailType);
        quanziPresent.setParams(params);
        quanziPresent.init();

    }

    /**
     * 点赞
     *mId:广场消息id，或者说,动态id
     * */

    public void squarePostLike(String mId_,int setlike) {
        RequestParams params2 = TrStatic.getParams(TrStatic.API+ "/squarePostLike");
        params2.addQueryStringParameter("mId", ""+mId_);
        params2.addQueryStringParameter("fun","2");
        params2.addQueryStringParameter("setlike",""+setlike);
        params2.addQueryStringParameter("discussType",""+1001);

        TrStatic.getWebData(params2, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int flag) {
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


    /**
     * Restyles the follow button. An argument of 1 gives white fill, grey text and border, and the
     * label 已关注; any other value (for example 0) gives red fill, white text and the label 关注. The
     * value is stored as the tag so the click handler and the error paths can read the current
     * state. setUseShape applies the shape colours set just before it.
     */
    public void changeGuanzhuState(int i) {
        if(headerView==null || getContext() == null)return;
        guanzhu=(SuperButton) headerView.findViewById(R.id.guanzhu);
        if(i==1){
            guanzhu.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgrey));
            guanzhu.setShapeSolidColor(getResources().getColor(R.color.white));
            guanzhu.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            guanzhu.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            guanzhu.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            guanzhu.setText("已关注");
            guanzhu.setUseShape();
            guanzhu.setTag(i);
        }else{
            guanzhu.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            guanzhu.setShapeSolidColor(getResources().getColor(R.color.light_red));
            guanzhu.setShapeSelectorNormalColor(getResources().getColor(R.color.light_red));
            guanzhu.setShapeSelectorPressedColor(getResources().getColor(R.color.light_red));
            guanzhu.setShapeStrokeColor(getResources().getColor(R.color.light_red));
            guanzhu.setText("关注");
            guanzhu.setUseShape();
            guanzhu.setTag(i);
        }
    }


    /**
     * Loads the category detail and fills the header's cover image, title and summary.
     */
    public void getCategoryDetail() {
        RequestParams params = getDParams( "/getGCWzhongleiDetail");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("mId",""+mId);
        params.addQueryStringParameter("detailType",""+detailType);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int flag) {
                ResultBean resultBean = ResultUtil.getData(result,SuperBean.class);
                // category is assigned before the view check, so it is set even if the header or
                // context is gone.
                category = (SuperBean) resultBean.getData();
                if(headerView==null || getContext() == null)return;
                SquareWidthImageView topImage=(SquareWidthImageView) headerView.findViewById(R.id.title_img);
                TextView titleView=(TextView)headerView.findViewById(R.id.item_title);
                TextView introView=(TextView)headerView.findViewById(R.id.intro);

                guanzhu=(SuperButton) headerView.findViewById(R.id.guanzhu);

                TrStatic.setImageViewByUrl(topImage,category.getCoverImg(),getContext());

                TrStatic.setText(titleView,category.getName());
                TrStatic.setText(introView,category.getSummary());

                // The state is styled from getHasGuanzhu, then the button is hidden. The listener
                // is still attached in case the button is shown later.
                changeGuanzhuState(category.getHasGuanzhu());

                guanzhu.setVisibility(View.GONE);
                // 点击事件
                guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Safe to unbox because changeGuanzhuState has just set an Integer tag. A
                        // tag of 1 unfollows; any other value follows.
                        if((Integer)guanzhu.getTag()==1){
                            delGuanzhu();
                        }else{
                            guanzhu();
                        }

                    }
                });

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Runs after success or failure. It ends any pull-to-refresh or load-more animation
            // and closes the loading popup.
            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loading.dismiss();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
    }

    /**
     * Only the "publishCommentBean" message is handled; other events are ignored.
     */
    @Override
    @Subscribe
    public void onEvent(EventUtil event) {

        event.getMsg();
        if ("publishCommentBean".equals(event.getMsg())) {
            // If the event data is not a SquareBean, the cast throws and the user sees a toast
            // instead of a crash.
            try{
                SquareBean bean=(SquareBean)event.getData();
                addSquareItem(bean);
            }catch (Exception e){
                TrStatic.Dtoast("发生了什么错误，记得告诉客服哦。");
            }
        }

    }

    /**
     * A null bean is ignored. Otherwise the bean is prepended to the presenter's list and the
     * adapter is refreshed with the whole list, so the newest post appears first.
     */
    public void addSquareItem(SquareBean bean) {
        if(bean==null)return;
        quanziPresent.collection.add(0, bean);
        quanziPresent.mAdapter.refresh(quanziPresent.collection);

    }

    /**
     * Clears what=1 messages and unregisters from EventBus when the lazy view is destroyed.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        handler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }

    // 关注广场类型
    public void guanzhu(){
        guanzhu.setText("...");
        RequestParams params = TrStatic.getParams("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid", category.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int flag) {
                if(flag==2) {
                    ResultBean vote = ResultUtil.getData(result, Category.class);
                    if (vote.getTypeCode() == 1) {
                        TrStatic.Dtoast("关注成功");
                        changeGuanzhuState(1);
                    } else {
                        guanzhu.setText("未关注");
                    }
                    dActivity.sendEvent(10001);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                changeGuanzhuState((Integer)guanzhu.getTag());
                TrStatic.Dtoast("网络错误，请重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                changeGuanzhuState((Integer)guanzhu.getTag());
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

    }

    // 取消关注
    public void delGuanzhu(){
        // 关注中动画

        guanzhu.setText("...");

        RequestParams params = TrStatic.getParams("/delGuanzhuCategory");
        params.addQueryStringParameter("friendUuid", category.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result,int flag) {
                if(flag==2) {
                    ResultBean vote = ResultUtil.getData(result, Category.class);
                    if (vote.getTypeCode() == 1) {
                        TrStatic.Dtoast("已取消关注");
                        changeGuanzhuState(0);
                    } else {
                        guanzhu.setText("已关注");
                    }
                    dActivity.sendEvent(10001);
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
    /**
     * Rebuilds the upload state from the cached JSON and starts the upload again. The three lists
     * are cleared first so entries from an earlier attempt do not mix with the cached ones.
     */
    private void republishCircle() {
        String contentStr=BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        failedCircleLay.setVisibility(View.GONE);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        try{
            JSONObject jsonObject=new JSONObject(contentStr);
            String uploadPics=jsonObject.getString("uploadPicsUrl");
            if(uploadPics!=null&&!uploadPics.equals("")){
                // Comma-separated paths: "a.jpg,b.jpg" gives two entries, and an empty string adds
                // none.
                String[] picArr=uploadPics.split(",");
                for(String item:picArr){
                    UploadCircleImageManager.getInstance().getUploadPicList().add(item);
                }
            }


            String qiniuPics=jsonObject.getString("qiniuPicsUrl");
            if(qiniuPics!=null&&!qiniuPics.equals("")){
                String[] picArr=qiniuPics.split(",");
                for(String item:picArr){
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(item);
                }
            }

            // getString throws JSONException when a key is missing. In that case the catch skips
            // the upload, but the bar is already hidden.
            String content=jsonObject.getString("content");
            String selectTags=jsonObject.getString("selectTags");

            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);

            UploadCircleImageManager.getInstance().uploadCircleImages();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the saved upload percent both to the bar and to the upload manager. Malformed JSON
     * or a missing "percent" key leaves both unchanged.
     */
    private void setFailedProgress(String circleStr) {
        try{
            JSONObject jsonObject=new JSONObject(circleStr);
            int percent=jsonObject.getInt("percent");
            mProgressbar.setProgress(percent);

            UploadCircleImageManager.getInstance().setFailedPercent(percent);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * The null check lets callers use this before initView has found the bar.
     */
    public void setFaileCircleVisiblity(int visiblity) {
        if (failedCircleLay != null) {
            failedCircleLay.setVisibility(visiblity);
        }
    }

    public void updateProgressView(final int command) {
        GlobalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Ignored until initView has assigned mProgressbar.
     */
    public void updateProgressPercent(int percent) {
        if(mProgressbar!=null)mProgressbar.setProgress(percent);
    }

    public void setProgressVisibility(int visibility) {
        if(mProgressbar!=null)mProgressbar.setVisibility(visibility);
    }

    /**
     * Dispatches by view id to retry or cancel the failed post. Clicks on other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.republish_circle_btn) {
            republishCircle();

        } else if (i == R.id.cancel_circle_btn) {
            cancelPublishCircle();

        }
    }

    /**
     * Hides the bar, resets progress to 0 and empties the upload lists. It also writes "" under
     * the circle key, so the non-empty cache checks in initView and on the write button treat it
     * as no failed post.
     */
    private void cancelPublishCircle() {
        failedCircleLay.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
        mProgressbar.setProgress(0);

        UploadCircleImageManager.getInstance().setFailedPercent(0);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        BaseApplication.cacheController.relace(new CacheManagerModel(TrStatic.getCircleKey(), ""));
    }

    /**
     * Must run after setContentView, since every lookup here except headerView searches the
     * fragment's content view.
     */
    public void  initView() {
        headerView= LayoutInflater.from(getContext()).inflate(R.layout.quanzi_header_view, null);
        failedCircleLay = (RelativeLayout) findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView) findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView) findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        write=(LinearLayout)findViewById(R.id.write);

        back=(LinearLayout)findViewById(R.id.back);

        // Closes whatever activity AppManager reports as current, not necessarily this fragment's
        // host.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().currentActivity().finish();
            }
        });


        // Publishing is blocked while an upload runs or while a failed post is still cached. After
        // that, login is required. The publish screen is started with request code 3302 from the
        // host activity, so the activity receives the result.
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UploadCircleImageManager.getInstance().getIsUploading()) {
                    TrStatic.Dtoast(getContext(),"家园发布中，请稍后再试");
                    return;
                }
                String contentStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                if (contentStr != null && !contentStr.equals("")) {
                    TrStatic.Dtoast(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }
                if(TrStatic.iflogin(true)){
                    Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("mId",mId);
                    mBundle.putString("title",category.getName());
                    mBundle.putBoolean("needSelectTag",true);
                    intent.putExtras(mBundle);
                    getActivity().startActivityForResult(intent,3302);
                }

            }
        });
        republish_circle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                republishCircle();
            }
        });

        cancel_circle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPublishCircle();
            }
        });
        // Any non-empty cached post means an earlier publish failed, so the bar and its saved
        // progress are shown; otherwise both stay hidden.
        String contentStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        if (contentStr != null && !contentStr.equals("")) {
            failedCircleLay.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);

            setFailedProgress(contentStr);
        } else {
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }

    }


    /**
     * Creates mHandler, which reads msg.what and takes no further action on it.
     */
    public void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int command = msg.what;

            }
        };

    }

    /**
     * Banner loader for local images. path must be an Integer drawable resource id, or the cast
     * throws.
     */
    private class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((Integer) path);
        }
    }



}
