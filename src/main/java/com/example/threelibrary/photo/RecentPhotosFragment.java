/*
 * Shows a list of recent photo posts in a lazily created fragment, together with a banner, a
 * "write" entry and a panel for a circle post that failed to publish. onCreateViewLazy reads the
 * arguments and calls initView to wire the failed-post panel. It then builds the /recentPhotos
 * request and hands it, with the recycler view and refresh layout, to a QuanziPresent that holds
 * the list data and adapter. A failed post is recorded as a non-empty cache value under
 * TrStatic.getCircleKey(), together with picture lists in the UploadCircleImageManager singleton.
 * Republishing and cancelling both clear those lists before acting.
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

/**
 * Receives clicks through onClick, which sends the republish and cancel button ids to the same
 * methods that initView's own button listeners call.
 */
public class RecentPhotosFragment extends DLazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private Handler mHandler;
    private Button read, ceshi;
    LinearLayout write;
    /**
     * 当前的位置
     */
    private int position;
    /**
     * 当前的tab名称
     */
    private String tabName;
    private TextView textView;
    private ProgressBar progressBar;
    FrameLayout grandFatherview;
    LinearLayout how;
    /**
     * Loading popup created in onCreateViewLazy from the host activity.
     */
    private LoadingPopupView loading;
    private BaseRecyclerAdapter<SquareBean> mAdapter;
    private ProgressBar mProgressbar;
    List<SquareBean> collection = new ArrayList<>();
    private String CategoryId;
    /**
     * Sent as the page query parameter of the request built in onCreateViewLazy, starting at 1.
     */
    private int page = 1;
    private boolean noMore = false;
    /**
     * Sent unchanged as the lastCreateTime query parameter of that request.
     */
    long lastCreateTime = 1642990058354l;
    RefreshLayout refreshLayout;
    private RelativeLayout failedCircleLay;
    public ImageView republish_circle_btn;
    public ImageView cancel_circle_btn;
    private String name;
    /**
     * Stays null unless the "listByuuid" argument is given. Any non-null value hides the title
     * bar, but only a non-empty one is added to the request, so "" hides the title and sends no
     * parameter.
     */
    private String listByuuid = null;


    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        // Layout shown in place of the real content until the lazy view is created.
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The content view must be set before initView and the findViewById calls below, because
        // they look up views inside this layout.
        setContentView(R.layout.fragment_recent_photos);
        if (getArguments() != null) {
            listByuuid = getArguments().getString("listByuuid");
            // getInt returns 0 when the key is absent, so 0 means no album type was given. The
            // toast only warns; the request is still built with fun=0.
            fun = getArguments().getInt("fun");
            if (fun == 0) {
                TrStatic.toasty("接口错误，没有返回相册类型");
            }
        } else {
            TrStatic.toasty("接口错误，没有返回相册类型");
        }
        if (listByuuid != null) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
        loading = TrStatic.getLoading(getActivity());
        initView();
        Banner banner = (Banner) findViewById(R.id.banner);
        // The banner images are drawable resource ids, which is why BannerImageLoader casts each
        // path to int.
        banner.setImageLoader(new BannerImageLoader());
        banner.setImages(Arrays.asList(R.drawable.ic_launcher, R.drawable.ic_launcher));
        banner.start();
        WrapRecyclerView wrapRecyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // The presenter gets the recycler view and refresh layout, and later owns the collection
        // and adapter that addSquareItem changes.
        quanziPresent = new QuanziPresent(getActivity(), this, recyclerView, refreshLayout);
        quanziPresent.setFun(fun);
        RequestParams params = getDParams(TrStatic.API + "/recentPhotos");
        params.addQueryStringParameter("cunId", "" + TrStatic.getNowCunMId());
        params.addQueryStringParameter("fun", "" + fun);
        params.addQueryStringParameter("lastCreateTime", "" + lastCreateTime);
        params.addQueryStringParameter("page", "" + page);
        // StringUtils.isEmpty filters out the empty string here, although the title check above
        // only tests for null.
        if (!StringUtils.isEmpty(listByuuid))
            params.addQueryStringParameter("listByuuid", "" + listByuuid);
        quanziPresent.setParams(params);
        quanziPresent.init();

        // When the list is empty, a button opens AddPhotoActivity with the album type and query
        // ids. The activity is started through the host activity, so the 3302 result goes to the
        // activity's onActivityResult and not to this fragment.
        recyclerView.setEmptyBtnMsg("添加照片").setOnEmptyBtnListener(new WrapRecyclerView.OnEmptyBtnListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getContext(), AddPhotoActivity.class);
                Bundle bundle = new Bundle();
                // Reads fun again from the arguments, falling back to 0 when there are none, the
                // same default getInt gives above.
                bundle.putInt("fun", getArguments() != null ? getArguments().getInt("fun") : 0);
                bundle.putString("queryCunMId", queryCunMId);
                bundle.putString("queryUuid", queryUuid);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 3302);
            }
        });
        recyclerView.setEmptyMsg("没有最近更新");
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span, so the posts show as a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
    }

    public QuanziPresent quanziPresent;

    /**
     * Sends a like or unlike for post mId with the current fun and a fixed discussType. All four
     * callbacks are empty, so the reply does not change the list.
     */
    public void squarePostLike(String mId, int setlike) {
        RequestParams params = getDParams(TrStatic.API + "/squarePostLike");
        params.addQueryStringParameter("mId", "" + mId);
        params.addQueryStringParameter("fun", "" + fun);
        params.addQueryStringParameter("setlike", "" + setlike);
        params.addQueryStringParameter("discussType", "" + 1001);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result, int type) {
            }
        });
    }

    /**
     * Inserts the new post at index 0 so it shows first, then refreshes the adapter with the whole
     * collection. A null bean is ignored. quanziPresent is set only in onCreateViewLazy, so it
     * must have run first.
     */
    public void addSquareItem(SquareBean bean) {
        if (bean != null) {
            quanziPresent.collection.add(0, bean);
            quanziPresent.mAdapter.refresh(quanziPresent.collection);
        }
    }

    /**
     * 重新发布朋友圈
     */
    private void republishCircle() {
        String circleStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        // The panel is hidden before parsing, so it stays hidden even if the cached JSON turns out
        // to be invalid.
        failedCircleLay.setVisibility(View.GONE);

        // Clears all three manager lists first, so a second republish does not add the same URLs
        // to entries left over from an earlier attempt.
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        try {
            JSONObject jsonObject = new JSONObject(circleStr);
            String uploadpicsUrl = jsonObject.getString("uploadPicsUrl");
            if (uploadpicsUrl != null && !uploadpicsUrl.equals("")) {
                // The cached value is comma-separated. For example, "a.jpg,b.jpg" adds two
                // entries, and an empty string adds none.
                String[] uploadUrlArr = uploadpicsUrl.split(",");
                for (String url : uploadUrlArr) {
                    UploadCircleImageManager.getInstance().getUploadPicList().add(url);
                }
            }

            // getString throws JSONException when the key is missing. That jumps to the catch
            // block, leaving the lists partly filled and starting no upload.
            String qiniuPicsUrl = jsonObject.getString("qiniuPicsUrl");
            if (qiniuPicsUrl != null && !qiniuPicsUrl.equals("")) {
                String[] splitqiniuPicsUrl = qiniuPicsUrl.split(",");
                for (String url : splitqiniuPicsUrl) {
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(url);
                }
            }

            String content = jsonObject.getString("content");
            String selectTags = jsonObject.getString("selectTags");
            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);
            // Content and tags must be set on the manager before the upload starts, which is why
            // these calls come last.
            UploadCircleImageManager.getInstance().uploadCircleImages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置发布朋友圈失败的进度
     *
     * @param circleStr
     */
    private void setFailedProgress(String circleStr) {
        try {
            JSONObject jsonObject = new JSONObject(circleStr);
            // For cached {"percent":40}, the bar shows 40 and the manager's failed percent is also
            // set to 40, keeping the two in step.
            int uploadStatus = jsonObject.getInt("percent");
            mProgressbar.setProgress(uploadStatus);
            UploadCircleImageManager.getInstance().setFailedPercent(uploadStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否显示发布失败的界面
     */
    public void setFaileCircleVisiblity(int visiblity) {
        // Null-checked because this can be called before initView has looked up the panel.
        if (failedCircleLay != null) failedCircleLay.setVisibility(visiblity);
    }

    public void updateProgressView(final int type) {
        // Posts a Runnable to the UI thread; the Runnable is empty and type is not read.
        GlobalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 修改进度条进度
     *
     * @param percent
     */
    public void updateProgressPercent(int percent) {
        // Null-checked like the panel, since the bar is found only in initView.
        if (mProgressbar != null) mProgressbar.setProgress(percent);
    }

    public void setProgressVisibility(int visibility) {
        if (mProgressbar != null) mProgressbar.setVisibility(visibility);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops pending what=1 messages before the view goes away, because handleMessage changes
        // views.
        handler.removeMessages(1);
    }

    /**
     * Handles every message the same way, showing textView and hiding progressBar whatever
     * msg.what is.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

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
     * Resets both the view and the manager to the no-failure state. Its last step matters most:
     * writing "" under the circle key makes initView and the write button treat the failed post as
     * gone.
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

    public void initView() {
        // Binds the failed-post panel and the write button, then sets the panel's visibility from
        // the cache.
        failedCircleLay = (RelativeLayout) findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView) findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView) findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);

        write = (LinearLayout) findViewById(R.id.write);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing is refused below Android 5.0.
                if (TrStatic.isAndroid4()) {
                    TrStatic.toasty("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }

                //是否正在上传
                if (UploadCircleImageManager.getInstance().getIsUploading()) {
                    // Publishing is refused while the manager reports an upload in progress.
                    TrStatic.Dtoast(getContext(), "家园发布中，请稍后再试");
                    return;
                }

                //是否有发布失败的动态
                String circleStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                // A non-empty cached post blocks a new one until it is republished or cancelled.
                if (circleStr != null && !circleStr.equals("")) {
                    TrStatic.Dtoast(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }

                // Opens the publish screen only when TrStatic.iflogin(true) returns true. It uses
                // request code 3302, the same as the empty-state button.
                if (TrStatic.iflogin(true)) {
                    Intent intent = new Intent(getContext(), PublichCircleActivity.class);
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


        // Restores the failed-post panel and its last progress whenever the view is created, so a
        // failure from an earlier session stays visible.
        String circleStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        if (circleStr != null && !circleStr.equals("")) {
            failedCircleLay.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            setFailedProgress(circleStr);
        } else {
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }
    }

    public void initHandler() {
        // The only case, what=0, does nothing, so messages sent to this handler have no effect.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:

                        break;

                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    //Banner加载图片
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // path must be an Integer drawable id, as passed to setImages in onCreateViewLazy.
            // Center-crop scaling fills the banner slot.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((int) path);
        }
    }
}
