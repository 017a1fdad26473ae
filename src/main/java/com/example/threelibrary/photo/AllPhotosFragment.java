/*
 * Shows the feed of recent photos, optionally for one person, along with the state of a circle
 * post whose upload failed. onCreateViewLazy reads fun and listByuuid from the arguments, builds
 * one allRecentPhotos request, and hands it with the list view and refresh layout to a
 * QuanziPresent, which owns the list's collection and adapter. The failed-post state lives as a
 * JSON string cached under TrStatic.getCircleKey(). initView shows the failure bar and progress
 * when that entry is non-empty; republishCircle refills the UploadCircleImageManager singleton
 * from it and restarts the upload, and cancelPublishCircle clears the lists and blanks the entry.
 * The write button opens the publish screen only when no upload is running and no failed post is
 * cached.
 */
package com.example.threelibrary.photo;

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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.manager.QiniuManager.GlobalThreadManager;
import com.example.threelibrary.manager.QiniuManager.UploadCircleImageManager;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.mysql.CacheManagerModel;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.present.QuanziPresent;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * The View.OnClickListener side handles the retry and cancel buttons of the failed-post bar;
 * onItemClick does nothing.
 */
public class AllPhotosFragment extends DLazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Button ceshi;

    public QuanziPresent quanziPresent;

    private Button read;





    private int position;

    public static final String INTENT_INT_POSITION = "intent_int_position";

    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    private String tabName;
    private String name;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    private TextView textView;
    private ProgressBar progressBar;


    private BaseRecyclerAdapter<SquareBean> mAdapter;
    List<SquareBean> collection = new ArrayList<>();
    RefreshLayout refreshLayout;
    private int page = 1;
    private boolean noMore = false;
    /**
     * The starting value sent as lastCreateTime; nothing in this class changes it.
     */
    long lastCreateTime = 1642990058354L;

    private String CategoryId;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }
    };
    /**
     * Stays null unless the arguments carry listByuuid. Any non-null value hides the title bar,
     * but only a non-empty one is added to the query.
     */
    private String listByuuid = null;
    LinearLayout how;
    FrameLayout grandFatherview;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        //基本View配置
        setContentView(R.layout.fragment_recent_photos);

        // getInt yields 0 for a missing fun, so missing arguments and a missing fun show the same
        // toast, and setup continues either way.
        if (getArguments() != null) {
            listByuuid = getArguments().getString("listByuuid");
            fun = getArguments().getInt("fun");
            if(fun == 0){
                TrStatic.toasty("接口错误，没有返回相册类型");
            }
        }else {
            TrStatic.toasty("接口错误，没有返回相册类型");
        }


        if(listByuuid!=null){
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }

        loading = TrStatic.getLoading(getActivity());

        // Must follow setContentView, because initView looks up its views in that layout.
        initView();


        //test
        Banner banner = findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合
        banner.setImages(Arrays.asList(R.drawable.ic_launcher, R.drawable.ic_launcher));
        // The banner images are drawable resource ids, which is the type BannerImageLoader casts
        // them to.
        banner.start();





        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);

        // Both lookups use the same id, so recyclerView and listView are the same view.
        WrapRecyclerView listView = (WrapRecyclerView) findViewById(R.id.recyclerView);

        refreshLayout = findViewById(R.id.refreshLayout);

        // The presenter receives the list, the refresh layout and the current fun. The request
        // handed to it below is built only once, with page and lastCreateTime at their values at
        // this moment.
        quanziPresent = new QuanziPresent(getActivity(), this,
                listView, refreshLayout);
        quanziPresent.setFun(fun);

        RequestParams searchParams = getDParams(TrStatic.API + "/allRecentPhotos");
        // Sent as cunId here, while the albums request sends the same TrStatic.getNowCunMId()
        // value as cunMId.
        searchParams.addQueryStringParameter("cunId", "" + TrStatic.getNowCunMId());
        searchParams.addQueryStringParameter("fun", "" + fun);
        searchParams.addQueryStringParameter("lastCreateTime", "" + lastCreateTime);
        searchParams.addQueryStringParameter("page", "" + page);
        if(!StringUtils.isEmpty(listByuuid)){//如果是展示带是单个人的相册，加上这个参数
            searchParams.addQueryStringParameter("listByuuid", "" + listByuuid);
        }

        quanziPresent.setParams(searchParams);
        quanziPresent.init();



        // The empty-state button starts AddPhotoActivity through the host activity with request
        // code 3302, so the result goes to that activity's onActivityResult rather than to this
        // fragment.
        listView.setEmptyBtnMsg("添加照片").setOnEmptyBtnListener(new WrapRecyclerView.OnEmptyBtnListener() {

            @Override
            public void onClick() {
                //让activity start AddPhotoActivity
                Intent intent = new Intent(getContext(), AddPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fun", getArguments().getInt("fun"));
                bundle.putString("queryCunMId",queryCunMId);
                bundle.putString("queryUuid",queryUuid);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent,3302);

            }

        });
        listView.setEmptyMsg("没有最近更新");

        listView.setItemAnimator(new DefaultItemAnimator());
        // A single span makes the staggered grid one vertical column.
        listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
    }


    /**
     * Sends a like request for one post with discussType fixed at 1001. Every callback is empty,
     * so the outcome never changes the screen.
     */
    public void squarePostLike(String mId, int setlike) {
        RequestParams baseParams = getDParams(TrStatic.API + "/squarePostLike");
        baseParams.addQueryStringParameter("mId", "" + mId);
        baseParams.addQueryStringParameter("fun", "" + fun);
        baseParams.addQueryStringParameter("setlike", "" + setlike);
        baseParams.addQueryStringParameter("discussType", "1001");
        TrStatic.getWebData(baseParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Puts the new post at the top of the presenter's collection and redraws through its adapter;
     * the raw List cast is what allows a SquareBean to be added there. A null post changes
     * nothing.
     */
    public void addSquareItem(SquareBean squareBean) {

        if (squareBean != null) {
            ((List)(quanziPresent.collection)).add(0, squareBean);
            quanziPresent.mAdapter.refresh(quanziPresent.collection);
        }

    }

    private LoadingPopupView loading;
    private RelativeLayout failedCircleLay;

    /**
     * Rebuilds the upload from the cached failed post. The failure bar is hidden and all three
     * singleton lists are emptied first; the JSON then refills the local and Qiniu picture lists,
     * the content and the tags before uploadCircleImages starts, and mPicDateList is left empty.
     * JSONObject.getString throws when a key is missing, so a cached string without any one of the
     * four keys ends in the catch, with the lists already cleared and nothing uploaded.
     */
    private void republishCircle() {
        String circleKey = TrStatic.getCircleKey();
        String circleStr = BaseApplication.cacheController.getCache(circleKey);
        failedCircleLay.setVisibility(View.GONE);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        try {
            JSONObject json = new JSONObject(circleStr);
            //检查本地传的照片
            String uploadPicsUrl = json.getString("uploadPicsUrl");
            if (uploadPicsUrl != null && !uploadPicsUrl.equals("")) {
                // A comma-separated list: for example, a,b adds two entries, and an empty string
                // adds none.
                String[] uploadUrls = uploadPicsUrl.split(",");
                for (String url : uploadUrls) {
                    UploadCircleImageManager.getInstance().getUploadPicList().add(url);
                }
            }
            //检查七牛图片
            String qiniuPicsUrl = json.getString("qiniuPicsUrl");
            if (qiniuPicsUrl != null && !qiniuPicsUrl.equals("")) {
                String[] uploadUrls = qiniuPicsUrl.split(",");
                for (String url : uploadUrls) {
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(url);
                }
            }
            String content = json.getString("content");
            String selectTags = json.getString("selectTags");
            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);
            UploadCircleImageManager.getInstance().uploadCircleImages();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the bar and the manager's failed percent from the cached percent. If the JSON or
     * the key is missing, both stay as they were.
     */
    private void setFailedProgress(String circleStr) {
        try {
            JSONObject tempJson = new JSONObject(circleStr);
            int percent = tempJson.getInt("percent");
            mProgressbar.setProgress(percent);
            UploadCircleImageManager.getInstance().setFailedPercent(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null checks here and in the progress setters let outside callers use these methods
     * before initView has found the views.
     */
    public void setFaileCircleVisiblity(int tag) {
        if (failedCircleLay != null) {
            failedCircleLay.setVisibility(tag);
        }
    }

    public void updateProgressView(int progress) {
        GlobalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public void updateProgressPercent(final int progress) {
        if (mProgressbar != null) {
            mProgressbar.setProgress(progress);
        }
    }


    public void setProgressVisibility(int tag) {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(tag);
        }
    }

    private ProgressBar mProgressbar;

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Removes pending messages with what 1 once the view is gone.
        handler.removeMessages(1);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public ImageView republish_circle_btn;
    public ImageView cancel_circle_btn;
    LinearLayout write;

    /**
     * Routes the two failed-post buttons that initView registers.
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
     * Resets everything republishCircle would use and writes an empty string under the circle key,
     * which initView and the write button both read as no failed post.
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
     * Views are looked up first because the listeners and the cache check below use them; the
     * final branch shows the failure bar and progress only when a failed post is cached.
     */
    public void initView() {
        failedCircleLay = (RelativeLayout) findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView) findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView) findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);


        write = findViewById(R.id.write);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAndroid4 alone blocks the feature before any other check runs.
                if (TrStatic.isAndroid4()) {
                    TrStatic.toasty("你的手机版本低于android5.0，不能使用该功能");
                } else {
                    // Checked in order: a running upload is refused first; then an empty cache
                    // entry leads to the login check and the publish screen, while a non-empty
                    // entry asks the user to retry or cancel the failed post.
                    if (UploadCircleImageManager.getInstance().getIsUploading()) {

                        TrStatic.Dtoast(getContext(), "家园发布中，请稍后再试");

                    } else {
                        // Read at tap time, so a post that failed or was cancelled after initView
                        // is still taken into account.
                        String cacheStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                        if (null == cacheStr || cacheStr.equals("")) {
                            if (TrStatic.iflogin(true)) {
                                Intent intent = new Intent(getContext(),PublichCircleActivity.class);
                                // Uses the same request code 3302 as the empty-state button, so
                                // the host activity receives both results under that code.
                                getActivity().startActivityForResult(intent,3302);
                            }

                        } else {

                            TrStatic.Dtoast(getContext(), "有家园发布失败，请重试或取消");

                        }
                    }
                }

            }
        });
        republish_circle_btn.setOnClickListener(this);
        cancel_circle_btn.setOnClickListener(this);

        String cacheStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        if (null == cacheStr || cacheStr.equals("")) {
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        } else {
            failedCircleLay.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            setFailedProgress(cacheStr);
        }
    }

    public void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    default:
                        break;

                }
            }
        };
    }

    private Handler mHandler;
    private class BannerImageLoader extends ImageLoader {
        @Override

        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // path must be an Integer resource id; any other type fails this cast with a
            // ClassCastException.
            int path_int = (int) path;
            imageView.setImageResource(path_int);
        }
    }



}
