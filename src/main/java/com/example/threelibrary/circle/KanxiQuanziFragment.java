/*
 * Shows a feed of posts for one category, chosen by the mId and detailType arguments, under a
 * header with the category's cover, name, summary and follow button. It also shows a banner for a
 * failed pending publish, which the user can retry or cancel. onCreateViewLazy reads the arguments
 * and calls initView to build the header and wire the buttons, then hands the list request to a
 * QuanziPresent that fills the recycler view. Each onResumeLazy fetches the category detail again,
 * which fills the header and sets the follow state; that state is kept in the button's tag. The
 * pending publish lives in two places: a JSON string in the app cache under
 * TrStatic.getCircleKey(), and the lists of the UploadCircleImageManager singleton, which
 * republish and cancel both rebuild or clear.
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
import org.xutils.http.RequestParams;

/**
 * 看戏圈子
 */
public class KanxiQuanziFragment extends DLazyFragment implements AdapterView.OnItemClickListener,View.OnClickListener {
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    private WrapRecyclerView recyclerView;

    List<SquareBean> collection = new ArrayList<>();

    //数据
    private BaseRecyclerAdapter<SquareBean> mAdapter;
    private int position;
    private String tabName;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    private int page = 1;

    private boolean noMore = false;
    /**
     * A fixed value sent as a query parameter in both the list request and the detail request;
     * nothing in this class changes it.
     */
    long lastCreateTime = 1642990058354l;
    public View headerView;

    /**
     * Comes from the arguments. When it is present, the title bar is hidden in onCreateViewLazy.
     */
    private String listByuuid = null;
    private LoadingPopupView loading;

    RefreshLayout refreshLayout;

    public QuanziPresent quanziPresent;

    private DActivity dActivity = null;

    private String name;
    private String CategoryId;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_square_for_zhoubian);
        // The cast throws if the host activity is not a DActivity. The reference is used later to
        // broadcast follow changes.
        dActivity = (DActivity) getActivity();
        // Bundle.getString returns null for a missing key. The concatenations below would then
        // send the text "null" in place of the empty default.
        if(getArguments() != null){
            listByuuid = getArguments().getString("listByuuid");
            mId = getArguments().getString("mId");
            detailType = getArguments().getString("detailType");
        }
        if(listByuuid != null){
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }

        loading = TrStatic.getLoading(getActivity());
        // Must run before the header is added below, because initView is where headerView is
        // inflated and where the banner views are bound.
        initView();
        recyclerView =  (WrapRecyclerView)findViewById(R.id.recyclerView);

        //下拉刷新控件
        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        // The presenter takes over paging, refreshing and the adapter for the list, using the
        // request parameters fixed here.
        quanziPresent = new QuanziPresent(getActivity(),this,recyclerView,refreshLayout);
        RequestParams params = getDParams(TrStatic.API + "/kanxiSquareList");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("secondCategoryMId",""+mId);
        params.addQueryStringParameter("detailType",""+detailType);
        quanziPresent.setParams(params);
        quanziPresent.init();

        //添加header
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Sends a like request for one post with the given setlike value. The callbacks do nothing, so
     * no view changes from the response.
     */
    public void squarePostLike(String discussContentMId, final int setlike){
        RequestParams params= TrStatic.getParams(TrStatic.API + "/squarePostLike");
        params.addQueryStringParameter("mId", ""+discussContentMId);
        params.addQueryStringParameter("fun", "2");
        params.addQueryStringParameter("setlike",""+setlike);
        params.addQueryStringParameter("discussType","1001");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String json, int cacheType) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public ImageView republish_circle_btn;
    public ImageView cancel_circle_btn;

    /**
     * A value of 1 means followed and gives a grey outline on white; any other value gives a red
     * fill. The value is stored in the tag, and the click handler and the failure rollbacks read
     * it from there. The early return avoids calling getResources once the fragment has lost its
     * context.
     */
    public void changeGuanzhuState(int hasGuanzhu){
        if(headerView == null || getContext() == null){
            return;
        }
        guanzhu = (SuperButton)headerView.findViewById(R.id.guanzhu);
        if(hasGuanzhu == 1){ //已关注
            guanzhu.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgrey));
            guanzhu.setShapeSolidColor(getResources().getColor(R.color.white)).setShapeSelectorNormalColor(getResources().getColor(R.color.white)).setShapeSelectorPressedColor(getResources().getColor(R.color.white)).setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            guanzhu.setText("已关注");
            guanzhu.setUseShape();
            guanzhu.setTag(hasGuanzhu);
        }else{ //未关注
            guanzhu.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            guanzhu.setShapeSolidColor(getResources().getColor(R.color.light_red)).setShapeSelectorNormalColor(getResources().getColor(R.color.light_red)).setShapeSelectorPressedColor(getResources().getColor(R.color.light_red)).setShapeStrokeColor(getResources().getColor(R.color.light_red));
            guanzhu.setText("关注");
            guanzhu.setUseShape();
            guanzhu.setTag(hasGuanzhu);
        }
    }

    private SuperBean category;
    private TextView textView;
    public SuperButton guanzhu;
    public String mId = "";
    public String detailType = "";
    /**
     * Loads the category shown in the header. onFinished also ends the presenter's refresh and
     * load-more animations and closes the loading popup, whether the request succeeded or failed.
     */
    public void getCategoryDetail(){
        RequestParams params = getDParams("/getKanxiDetail");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("mId",""+mId);
        params.addQueryStringParameter("detailType",""+detailType);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String json, int cacheType) {
                ResultBean trResultBean = ResultUtil.getData(json,SuperBean.class);
                // The category is stored before the view check so the write button can still use
                // it even if the header is gone.
                category = (SuperBean) trResultBean.getData();
                if(headerView == null || getContext() == null){return;}
                SquareWidthImageView imageView = (SquareWidthImageView)headerView.findViewById(R.id.title_img);
                TextView title = (TextView)headerView.findViewById(R.id.item_title);
                TextView textView = (TextView)headerView.findViewById(R.id.intro);
                guanzhu = (SuperButton)headerView.findViewById(R.id.guanzhu);
                TrStatic.setImageViewByUrl(imageView,category.getCoverImg(),getContext());
                TrStatic.setText(title,category.getName());
                TrStatic.setText(textView,category.getSummary());

                // Styles the button from the server's value and then hides it. A new click
                // listener is attached on every load.
                changeGuanzhuState(category.getHasGuanzhu());
                guanzhu.setVisibility(View.GONE);
                guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The unboxing cannot hit null here, because changeGuanzhuState set the
                        // tag just before this listener was attached.
                        if((Integer) guanzhu.getTag() == 1){ //已关注，则取消关注
                            delGuanzhu();
                        }else{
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Puts the new post at index 0 of the presenter's list so it appears first, then refreshes the
     * whole adapter. A null bean is ignored.
     */
    public void addSquareItem(SquareBean commentBean){
        if(commentBean != null){
            quanziPresent.collection.add(0,commentBean);
            quanziPresent.mAdapter.refresh(quanziPresent.collection);
        }
    }

    /**
     * Shows "..." while the request is pending. Needs category to be loaded, since its mId is sent
     * as friendUuid.
     */
    public void guanzhu(){
        guanzhu.setText("...");
        RequestParams params = TrStatic.getParams("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid",category.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String json, int cacheType) {
                // Acts only when cacheType is 2; other callback values change nothing.
                if(cacheType == 2){
                    ResultBean book = ResultUtil.getData(json,Category.class);
                    // On typeCode 1 the button is restyled as followed. Otherwise only the label
                    // changes, and the tag keeps the old value.
                    if(book.getTypeCode()==1){
                        TrStatic.Dtoast("关注成功");
                        changeGuanzhuState(1);
                    }else{
                        guanzhu.setText("未关注");
                    }
                    // Broadcasts event 10001 and then reloads the detail, so the header ends up
                    // showing the server's follow state in either branch.
                    dActivity.sendEvent(10001); //通知其他地方改变关注状态
                    getCategoryDetail();
                }

            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                // The tag still holds the value from before the click, because only
                // changeGuanzhuState writes it, so this puts back the earlier style.
                changeGuanzhuState((Integer) guanzhu.getTag());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                changeGuanzhuState((Integer) guanzhu.getTag());
                TrStatic.Dtoast("网络错误，请重试");
            }

        });
    }

    /**
     * Works the same way as guanzhu but removes the follow. Success sets state 0; a failed result
     * only resets the label.
     */
    public void delGuanzhu(){
        guanzhu.setText("...");
        RequestParams params = TrStatic.getParams("/delGuanzhuCategory");
        params.addQueryStringParameter("friendUuid",category.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String json, int cacheType) {
                if(cacheType == 2){
                    ResultBean book = ResultUtil.getData(json,Category.class);
                    if(book.getTypeCode()==1){
                        TrStatic.Dtoast("已取消关注");
                        changeGuanzhuState(0);
                    }else{
                        guanzhu.setText("已关注");
                    }
                    dActivity.sendEvent(10001); //通知其他地方改变关注状态
                    getCategoryDetail();
                }

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                changeGuanzhuState((Integer) guanzhu.getTag());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                changeGuanzhuState((Integer) guanzhu.getTag());
                TrStatic.Dtoast("网络错误，请重试");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Rebuilds the singleton's upload state from the cached JSON and starts the upload again. The
     * three lists are cleared first so entries from an earlier attempt are not duplicated.
     */
    private void republishCircle() {
        String circleJsonData = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        //隐藏发布失败提示
        failedCircleLay.setVisibility(View.GONE);

        //清空之前的数据
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        try {
            JSONObject jsonObject = new JSONObject(circleJsonData);
            String localStrs = jsonObject.getString("uploadPicsUrl");
            // The empty-string check is needed because "".split(",") gives one empty element. For
            // example, "a.jpg,b.jpg" becomes two entries.
            if(localStrs != null && !localStrs.equals("")){
                String[] localStrList = localStrs.split(",");
                for(String st:localStrList){
                    UploadCircleImageManager.getInstance().getUploadPicList().add(st);
                }
            }

            String qiniuStrs = jsonObject.getString("qiniuPicsUrl");
            if(qiniuStrs != null && !qiniuStrs.equals("")){
                String[] qiniuStrList = qiniuStrs.split(",");

                for(String st:qiniuStrList){
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(st);
                }
            }

            // getString throws when a key is absent. In that case the catch below is reached after
            // the banner was hidden and the lists were cleared, and no upload starts.
            String content = jsonObject.getString("content");
            String selectTags = jsonObject.getString("selectTags");
            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);

            //重新上传
            UploadCircleImageManager.getInstance().uploadCircleImages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "percent" field and applies it to both the bar and the manager. For example,
     * {"percent":40} sets the bar to 40. If parsing fails, the bar keeps its current value.
     */
    private void setFailedProgress(String circleJsonData) {
        int percent = 0;
        try {
            JSONObject jsonObject = new JSONObject(circleJsonData);
            percent = jsonObject.getInt("percent");
            mProgressbar.setProgress(percent);
            UploadCircleImageManager.getInstance().setFailedPercent(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This setter and the two progress setters below check for null so that outside callers can
     * use them before initView has bound the views.
     */
    public void setFaileCircleVisiblity(int visiblity){
        if(failedCircleLay != null){
            failedCircleLay.setVisibility(visiblity);
        }
    }

    public void updateProgressView(final int type) {
        GlobalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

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

    /**
     * Fetching the detail again on every resume lets a follow change made elsewhere show up here.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        getCategoryDetail();
    }

    /**
     * Only "publishCommentBean" messages are handled. A payload of the wrong type throws inside
     * the cast and ends in the toast. A null payload passes the cast and addSquareItem ignores it.
     */
    @Override
    @Subscribe
    public void onEvent(EventUtil eventUtil) {
        eventUtil.getMsg();
        if("publishCommentBean".equals(eventUtil.getMsg())) {
            try{
                SquareBean bean = (SquareBean) eventUtil.getData();
                addSquareItem(bean);
            }catch (Exception e){
                TrStatic.Dtoast("发生了什么错误，记得告诉客服哦。");
            }
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Drops pending messages with what 1 and unregisters from EventBus as the view goes away.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        handler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }

    private ProgressBar progressBar;
    private Button read, ceshi;
    private Handler mHandler;
    LinearLayout how;



    /**
     * Sends clicks by view id to the same retry and cancel actions that the banner buttons
     * trigger.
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
     * Resets the bar, the stored failed percent and the singleton lists. It then overwrites the
     * cache entry with an empty string, which initView and the write button read as "no pending
     * publish".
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


    private ProgressBar mProgressbar;
    private RelativeLayout failedCircleLay;



    LinearLayout write;
    LinearLayout back;

    FrameLayout grandFatherview;

    /**
     * The header is inflated with a null parent, so layout params from its root element are not
     * applied.
     */
    public void initView() {
        headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.quanzi_header_view,null);

        failedCircleLay = (RelativeLayout) findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView) findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView) findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);

        write = (LinearLayout)findViewById(R.id.write) ;
        back = (LinearLayout)findViewById(R.id.back);
        // Finishes whichever activity AppManager reports as current.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().currentActivity().finish(); //返回
            }
        });
        // Before opening the publish screen it checks, in order: an upload in progress, a failed
        // publish still cached, category not yet loaded, and login. Any of these stops it.
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UploadCircleImageManager.getInstance().getIsUploading()){
                    TrStatic.Dtoast(getContext(), "家园发布中，请稍后再试");
                    return;
                }
                String cacheJsonStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                if(cacheJsonStr != null && !cacheJsonStr.equals("")){
                    //重试或取消
                    TrStatic.Dtoast(getContext(), "有家园发布失败，请重试或取消");
                    return ;
                }
                if (category == null) {
                    return;
                }
                if (TrStatic.iflogin(true)) {
                    Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                    Bundle bundle = new Bundle();
                    // mId and the category name go to the publish screen, and needSelectTag is set
                    // to true.
                    bundle.putString("mId",mId);
                    bundle.putString("title",category.getName());
                    bundle.putBoolean("needSelectTag",true);
                    intent.putExtras(bundle);
                    // Started through the activity, so the result for request code 3302 goes to
                    // the host activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 3302);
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

        // Sets the banner and the bar from the cache on first build. A non-empty entry means an
        // earlier publish failed, and its saved percent is restored.
        String cacheJsonStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        if(cacheJsonStr != null && !cacheJsonStr.equals("")){
            failedCircleLay.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            setFailedProgress(cacheJsonStr);
        }else{
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }
    }

    public void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };
    }


    /**
     * The path must be a drawable resource id boxed as Integer, or the cast throws. Images are
     * center-cropped.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((Integer) path);
        }
    }


}
