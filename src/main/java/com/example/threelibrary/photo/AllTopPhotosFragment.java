/*
 * Shows a feed of recent photos in a one-column list under a two-image banner, and handles a
 * failed home post that is saved as JSON in the app cache. onCreateViewLazy reads fun and
 * listByuuid from the arguments. It builds the /allTopRecentPhotos request and passes it, with the
 * list and refresh layout, to QuanziPresent; the params are set before init. The cached entry
 * under TrStatic.getCircleKey() drives the failure banner: initView shows it with the saved
 * percent, republishCircle rebuilds the shared UploadCircleImageManager lists from it and restarts
 * the upload, and cancelPublishCircle empties both the manager and the cache entry.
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class AllTopPhotosFragment extends DLazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Owns the feed list and its adapter; addSquareItem changes its collection directly, so it is
     * only usable after onCreateViewLazy has created it.
     */
    public QuanziPresent quanziPresent;
    LinearLayout how;
    LinearLayout write;
    private ProgressBar progressBar;
    private Button read;
    private Button ceshi;
    public ImageView republish_circle_btn;//重新发布按钮
    public ImageView cancel_circle_btn;
    private TextView textView;
    private Handler mHandler;

    /**
     * Red failure banner, shown only while a non-empty draft is cached under the circle key.
     */
    private RelativeLayout failedCircleLay;
    private ProgressBar mProgressbar;

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public  static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    RefreshLayout refreshLayout;
    FrameLayout grandFatherview;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    private String CategoryId;
    private String name;
    private int position;
    private String tabName;

    private BaseRecyclerAdapter<SquareBean> mAdapter;
    /**
     * Not used by the shown code; the list that is shown lives in quanziPresent.collection.
     */
    List<SquareBean> collection = new ArrayList<>();

    /**
     * Sent as the page query parameter; nothing shown here changes it from 1, so the first request
     * always asks for page 1.
     */
    private int page = 1;
    private boolean noMore = false;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_recent_photos);
        // A missing arguments bundle and a fun of 0 both show the same toast, but setup still
        // continues with whatever fun already holds.
        if (getArguments() != null) {

            listByuuid= getArguments().getString("listByuuid");
            fun= getArguments().getInt("fun");

            if(fun==0){
                TrStatic.toasty("接口错误，没有返回相册类型");
            }
        }else {
            TrStatic.toasty("接口错误，没有返回相册类型");
        }
        // A non-null listByuuid hides the title bar; the query parameter below is added only when
        // the value is also non-empty.
        if(listByuuid!=null) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
        loading = TrStatic.getLoading(getActivity());
        // initView must run before the banner and list setup, because it looks up the views and
        // reads the cached draft state.
        initView();

        Banner banner = (Banner) findViewById(R.id.banner);
        //设置图片加载器，图片加载器在下方
        banner.setImageLoader(new BannerImageLoader());
//设置图片网址或地址的集合
        List<Integer> list = Arrays.asList(R.drawable.ic_launcher, R.drawable.ic_launcher);

        // The list holds drawable resource ids, which BannerImageLoader casts back to Integer; any
        // other element type would fail with a ClassCastException.
        banner.setImages(list);
//banner设置方法全部调用完毕时最后调用
        banner.start();


        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        // Both lookups use the same id, so recyclerView and quanziRecyclerView are the same view.
        WrapRecyclerView quanziRecyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        quanziPresent = new QuanziPresent(getActivity(), this, quanziRecyclerView,refreshLayout);

        quanziPresent.setFun(fun);
        //网络请求参数为Parmas对象
        RequestParams params = getDParams(TrStatic.API + "/allTopRecentPhotos");
        params.addQueryStringParameter("cunId", ""+TrStatic.getNowCunMId());
        params.addQueryStringParameter("fun", ""+fun);
        // Always the fixed lastCreateTime field, because the shown code never updates it.
        params.addQueryStringParameter("lastCreateTime", ""+lastCreateTime);
        params.addQueryStringParameter("page", ""+page);
        if(!StringUtils.isEmpty(listByuuid)) {
            params.addQueryStringParameter("listByuuid", "" + listByuuid);
        }
        quanziPresent.setParams(params);
        // init is called only after setFun and setParams, so the presenter starts with the
        // complete query.
        quanziPresent.init();
        quanziRecyclerView.setEmptyBtnMsg("添加照片").setOnEmptyBtnListener(new WrapRecyclerView.OnEmptyBtnListener() {
            @Override
            public void onClick() {
                Intent intent=new Intent(getContext(),AddPhotoActivity.class);
                Bundle bundle=new Bundle();
                // Reads fun again from the arguments rather than the field; this throws if the
                // fragment was created without arguments.
                bundle.putInt("fun",getArguments().getInt("fun"));
                bundle.putString("queryCunMId", queryCunMId);
                bundle.putString("queryUuid", queryUuid);
                intent.putExtras(bundle);
                // Started through the host activity with request code 3302, so the result reaches
                // the activity rather than this fragment.
                getActivity().startActivityForResult(intent, 3302);

            }
        });
        quanziRecyclerView.setEmptyMsg("没有最近更新");
        quanziRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A one-span StaggeredGridLayoutManager works as a plain vertical list.
        quanziRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

    }

    /**
     * Sends a like or unlike for the post mId, with discussType fixed to 1001; all callbacks are
     * empty, so the result and any error are ignored.
     */
    public void squarePostLike(String mId, int setlike) {
        //网络请求参数为Parmas对象
        RequestParams params = getDParams(TrStatic.API + "/squarePostLike");
        params.addQueryStringParameter("mId", ""+mId);
        params.addQueryStringParameter("fun", ""+fun);
        params.addQueryStringParameter("setlike", ""+setlike);
        params.addQueryStringParameter("discussType", "1001");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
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
     * Puts the new post at index 0 so it appears at the top, then refreshes the adapter with the
     * whole list; a null post is ignored.
     */
    public void addSquareItem(SquareBean squareBean) {
        if(squareBean!=null) {
            quanziPresent.collection.add(0,squareBean);
            quanziPresent.mAdapter.refresh(quanziPresent.collection);
        }
    }

    /**
     * Clears the three uploader lists first, so the draft's URLs are not appended to stale
     * entries. It then fills them from the cached JSON, e.g. uploadPicsUrl "a.jpg,b.jpg" adds two
     * paths, and starts uploadCircleImages.
     */
    private void republishCircle() {
        String cardcon = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        //隐藏红色警告
        failedCircleLay.setVisibility(View.GONE);
        //清除原始图片图片，七牛图片，七牛链接,以免重复

        UploadCircleImageManager.getInstance().getUploadPicList().clear();//图片路径
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();//七牛链接
        // This list is cleared but not refilled from the draft.
        UploadCircleImageManager.getInstance().getmPicDateList().clear();


        // If the cache text is not valid JSON or lacks a key, the exception is only printed; the
        // banner stays hidden, the lists stay empty and no upload starts.
        try {
            JSONObject jsobj = new JSONObject(cardcon);
            String uploadPicsUrl = jsobj.getString("uploadPicsUrl");
            if (uploadPicsUrl != null && !uploadPicsUrl.equals("")) {
                String[] uploadPicsUrlstr = uploadPicsUrl.split(",");
                for (String murl : uploadPicsUrlstr) {
                    UploadCircleImageManager.getInstance().getUploadPicList().add(murl);

                }
            }
            String qiniuPicsUrl = jsobj.getString("qiniuPicsUrl");
            if (qiniuPicsUrl != null && !qiniuPicsUrl.equals("")) {
                String[] qiniuPicsUrlstr = qiniuPicsUrl.split(",");
                for (String qiniuPicurl : qiniuPicsUrlstr) {
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(qiniuPicurl);
                }
            }
            String content = jsobj.getString("content");
            String selectTags = jsobj.getString("selectTags");

            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);

            UploadCircleImageManager.getInstance().uploadCircleImages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the progress bar and the uploader's failed percent from the draft's percent field;
     * a parse failure leaves both unchanged.
     */
    private void setFailedProgress(String cardcon) {

        try {

            JSONObject jsobj = new JSONObject(cardcon);
            //百分比
            int percent = jsobj.getInt("percent");
            mProgressbar.setProgress(percent);
            UploadCircleImageManager.getInstance().setFailedPercent(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int MsqWhat = msg.what;
            }
        };
    }


    /**
     * Null checks let the uploader call these setters before initView has looked up the views.
     */
    public void setFaileCircleVisiblity(int gone) {
        if (failedCircleLay != null) {
            failedCircleLay.setVisibility(gone);
        }
    }

    public void updateProgressView(final int type) {
        GlobalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void updateProgressPercent(int surCirclePercent) {
        if (mProgressbar != null) {
            mProgressbar.setProgress(surCirclePercent);
        }
    }

    public void setProgressVisibility(int visibility) {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(visibility);
        }
    }

    /**
     * Removes queued what == 1 messages, so the handler does not touch this fragment's views after
     * they are destroyed.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        handler.removeMessages(1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Picks the action from the clicked view's id; initView also gives both buttons their own
     * listeners that call the same methods.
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
     * 取消发布家园
     */
    private void cancelPublishCircle() {
        //隐藏红色警告
        failedCircleLay.setVisibility(View.GONE);
        // Progress is reset to 0 both on the bar and in the uploader, so a later failure starts
        // from zero.
        mProgressbar.setVisibility(View.GONE);
        mProgressbar.setProgress(0);
        UploadCircleImageManager.getInstance().setFailedPercent(0);
        //清除原始图片图片，七牛图片，七牛链接,以免重复

        UploadCircleImageManager.getInstance().getUploadPicList().clear();//图片路径
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();//七牛链接
        UploadCircleImageManager.getInstance().getmPicDateList().clear();

        //并清除持久化数据库缓存的类容
        BaseApplication.cacheController.relace(new CacheManagerModel(TrStatic.getCircleKey(), ""));
    }

    public void initView() {

        failedCircleLay = (RelativeLayout) findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView) findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView) findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        write=(LinearLayout) findViewById(R.id.write);
        // Checks are made in order: Android 4, an upload in progress, a failed draft still cached,
        // then login. Only when all pass does it open PublichCircleActivity with request code
        // 3302.
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TrStatic.isAndroid4()) {
                    TrStatic.toasty("你的手机版本低于android5.0，不能使用该功能");
                } else {
                    if (UploadCircleImageManager.getInstance().getIsUploading()) {
                        TrStatic.Dtoast(getContext(), "家园发布中，请稍后再试");
                    } else {

                        String cardcon = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                        if (cardcon != null && !cardcon.equals("")) {
                            TrStatic.Dtoast(getContext(), "有家园发布失败，请重试或取消");
                        } else {
                            //检测用户是否登录
                            if(TrStatic.iflogin(true)) {
                                Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                                getActivity().startActivityForResult(intent, 3302);
                            }
                        }
                    }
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

        //获得缓存
        String cardcon = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());

        if (cardcon != null && !cardcon.equals("")) {

            failedCircleLay.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            setFailedProgress(cardcon);

        } else {
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Any message shows textView and hides progressBar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    private String listByuuid=null;
    private LoadingPopupView loading;
    /**
     * Shows banner images as center-cropped drawable resources.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((Integer)path);
        }
    }

    /**
     * Fixed lastCreateTime value sent with the feed request.
     */
    long lastCreateTime=1642990058354L;
}
