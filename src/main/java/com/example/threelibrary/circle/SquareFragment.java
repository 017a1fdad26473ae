/*
 * Lazily builds the square feed screen: an optional title, a fixed two-image banner, and a list
 * whose data and adapter are owned by QuanziPresent, which receives this fragment's recycler view
 * and refresh layout. It also manages one failed publish, recorded as a JSON string in the cache
 * under TrStatic.getCircleKey(). A non-empty record shows a failure bar with its saved percent.
 * Retry reloads UploadCircleImageManager's lists from the record and restarts the upload; cancel
 * clears the lists, the progress and the record. Published items arrive over the event bus and are
 * inserted at the top of the list.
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

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.manager.QiniuManager.GlobalThreadManager;
import com.example.threelibrary.manager.QiniuManager.UploadCircleImageManager;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.mysql.CacheManagerModel;
import com.example.threelibrary.present.QuanziPresent;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareFragment extends DLazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * The preview layout is inflated with the parent only for its layout params; attachToRoot is
     * false, so it is not added to the parent here.
     */
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup parent) {

        return inflater.inflate(R.layout.layout_preview, parent, false);
    }

    private String title = null;

    /**
     * Order matters: setContentView must come before every findViewById, and recyclerView and
     * refreshLayout must be assigned before QuanziPresent is constructed because they are passed
     * into it.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_square);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            if (StringUtils.isNotEmpty(title)) {
                findTextView(R.id.title).setText(title);
                TrStatic.doReading(findTextView(R.id.title));
            }

        }
        // When queryUuid is set, the publish button is hidden with INVISIBLE, which keeps its
        // space in the layout.
        if (queryUuid != null) {
            findViewById(R.id.write).setVisibility(View.INVISIBLE);
        }
        initView();

        Banner mBanner = (Banner) findViewById(R.id.banner);
        mBanner.setImageLoader(new BannerImageLoader());
        // The entries are drawable resource ids, because BannerImageLoader casts each path to
        // Integer; any other type would throw ClassCastException.
        List<Integer> list = Arrays.asList(R.drawable.ic_launcher, R.drawable.ic_launcher);
        mBanner.setImages(list);
        mBanner.start();
        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        quanziPresent = new QuanziPresent(getActivity(), this, recyclerView, refreshLayout);
        quanziPresent.init();
        addHeaderView();
    }

    /**
     * A null bean is ignored. Otherwise the bean is inserted at index 0 and the adapter is
     * refreshed with the whole collection. This requires quanziPresent to exist, so
     * onCreateViewLazy must have run.
     */
    public void addSquareItem(SquareBean squareBean) {
        if (squareBean != null) {
            quanziPresent.collection.add(0, squareBean);
            quanziPresent.mAdapter.refresh(quanziPresent.collection);
        }
    }

    public void addHeaderView() {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

    }

    public WrapRecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public QuanziPresent quanziPresent;

    /**
     * Treats each banner path as a drawable id and centre-crops it into the image view.
     */
    private class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((Integer) path);

        }
    }

    /**
     * Drops pending messages with what == 1, so the handler does not run after the view is gone.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        handler.removeMessages(1);
    }

    LinearLayout how, write;
    private RelativeLayout failedCircleLay;
    public ImageView republish_circle_btn, cancel_circle_btn;
    private ProgressBar mProgressbar;

    /**
     * Performs the same two actions as the listeners set in initView, chosen by view id; other ids
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.republish_circle_btn) {
            republishCircle();
        } else if (viewId == R.id.cancel_circle_btn) {
            cancelPublishCircle();
        }
    }

    /**
     * Puts the failure state back to empty. It hides the bar, resets the progress in both the view
     * and the manager, and empties the three picture lists. It then replaces the cache record with
     * "" so initView and the publish button see no pending failure.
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

        failedCircleLay = (RelativeLayout) findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView) findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView) findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);

        // The publish click checks four guards in order: Android below 5.0, an upload already
        // running, a non-empty failed record, and login. Only the first one that fails gives its
        // toast.
        TrStatic.doReading(write = (LinearLayout) findViewById(R.id.write), "发布", new TrStatic.OnReadClick() {
            @Override
            public void onClick(View v) {
                if (TrStatic.isAndroid4()) {//低于5.0
                    TrStatic.toasty("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }
                if (UploadCircleImageManager.getInstance().getIsUploading()) {
                    TrStatic.Dtoast(getContext(), "家园发布中，请稍后再试");
                    return;
                }
                String cache = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                if (cache != null && !cache.equals("")) {
                    TrStatic.Dtoast(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }
                if (TrStatic.iflogin(true)) {
                    // When APP is "6", the tagged publish screen opens. fromCunId and a title from
                    // the first getCunList entry are added only when ifInCun(false) is true.
                    if (TrStatic.APP.equals("6")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if (TrStatic.ifInCun(false)) {
                            bundle.putString("fromCunId", "" + TrStatic.getNowCunMId());
                            bundle.putString("title", TrStatic.getCunList().get(0).getName());
                        }
                        bundle.putBoolean("needSelectTag", true);//是否需要标签选择布局
                        intent.putExtras(bundle);
                        TrIntent.toPublichJiaohuiCircleActivity(intent);

                    } else {
                        Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                        // The activity is started from the host activity, so the result for
                        // request code 3302 goes to the activity's onActivityResult, not this
                        // fragment's.
                        getActivity().startActivityForResult(intent, 3302);
                    }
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
        //如果缓存里有，则显示失败布局，否则不显示
        String circleStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());

        // A non-empty record means a publish failed earlier. The bar is shown and its progress is
        // restored from the record's percent.
        if (circleStr != null && !circleStr.equals("")) {
            failedCircleLay.setVisibility(View.VISIBLE);

            mProgressbar.setVisibility(View.VISIBLE);
            setFailedProgress(circleStr);
        } else {
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the upload from the cached record. It needs the keys uploadPicsUrl, qiniuPicsUrl,
     * content and selectTags. The lists are cleared first so that repeated retries do not
     * duplicate entries.
     */
    private void republishCircle() {
        String circleStr1 = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        failedCircleLay.setVisibility(View.GONE);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();

        JSONObject circleObj = null;
        try {
            circleObj = new JSONObject(circleStr1);
            String uploadPicsUrl = circleObj.getString("uploadPicsUrl");
            if (uploadPicsUrl != null && !uploadPicsUrl.equals("")) {
                // For example, "a.jpg,b.jpg" adds two local paths. split drops trailing empty
                // pieces, so "a.jpg," adds one, but "a,,b" adds an empty middle entry.
                String[] picsSplit = uploadPicsUrl.split(",");
                for (String picLocalPath : picsSplit) {
                    UploadCircleImageManager.getInstance().getUploadPicList().add(picLocalPath);
                }
            }
            String qiniuPicsUrl = circleObj.getString("qiniuPicsUrl");
            if (qiniuPicsUrl != null && !qiniuPicsUrl.equals("")) {
                String[] picsSplit = qiniuPicsUrl.split(",");
                for (String picNetPath : picsSplit) {
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(picNetPath);
                }
            }

            String content = circleObj.getString("content");
            String selectTags = circleObj.getString("selectTags");
            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);
            // The upload only starts if every key above was read. A missing key throws
            // JSONException, which is printed, and the failure bar stays hidden.
            UploadCircleImageManager.getInstance().uploadCircleImages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the int "percent" from the record into the bar and into the manager's failed percent,
     * so both hold the same value. If the key is missing, the bar keeps its current progress.
     */
    private void setFailedProgress(String circleStr) {
        try {
            JSONObject obj = new JSONObject(circleStr);
            int percent = obj.getInt("percent");
            mProgressbar.setProgress(percent);
            UploadCircleImageManager.getInstance().setFailedPercent(percent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check allows calls made before initView has assigned the layout; those calls are
     * ignored.
     */
    public void setFaileCircleVisiblity(int visiblity) {
        if (failedCircleLay != null)
            failedCircleLay.setVisibility(visiblity);
    }


    public void updateProgressView(final int type) {
        GlobalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    /**
     * Like the visibility setter below, this is ignored until initView has found the progress bar.
     */
    public void updateProgressPercent(int percent) {
        if (mProgressbar!=null)
        mProgressbar.setProgress(percent);

    }
    public void setProgressVisibility(int visibility) {
        if (mProgressbar!=null)
        mProgressbar.setVisibility(visibility);

    }

    /**
     * Reacts only to the "publishCommentBean" message. If the data is not a SquareBean, the cast
     * throws and the user sees a toast. Null data passes the cast and is then ignored by
     * addSquareItem.
     */
    @Override
    @Subscribe
    public void onEvent(EventUtil event) {
        event.getMsg();
        if ("publishCommentBean".equals(event.getMsg())) {
            SquareBean squareBean = null;
            try {
                squareBean = (SquareBean) event.getData();
                addSquareItem(squareBean);
            } catch (Exception e) {
                TrStatic.Dtoast("发生了什么错误，记得告诉客服哦。");
            }

        }
    }

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private int position;
    private String name;
    private String CategoryId;
    private String tabName;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Every message makes textView visible and hides progressBar, whatever its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    private Button ceshi;
    private Button read;
    private Handler mHandler;
    FrameLayout grandFatherview;
}
