/*
 * Shows one discussion category: a header with its cover, name, summary and follow button, a post
 * list that QuanziPresent fills, and a bar for a failed cached post that can be resent or dropped.
 * onCreateViewLazy reads the arguments, runs initView to build the header and the failed-post bar,
 * then hands the list and its request to the presenter. Each resume calls getCategoryDetail, which
 * stores category and redraws the header. guanzhu and delGuanzhu read that category and reload it
 * when they finish. Shared state includes the UploadCircleImageManager singleton and the cache
 * entry under TrStatic.getCircleKey(), which initView, the write button, republishCircle and
 * cancelPublishCircle all read or reset.
 */
package com.example.threelibrary.discuss;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperButton;
import com.example.threelibrary.AppManager;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.circle.PublichCircleActivity;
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
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareWidthImageView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class DiscussQuanziFragment extends DLazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    public static final String INTENT_INT_POSITION = "intent_int_position";
    FrameLayout grandFatherview;
    LinearLayout back;
    LinearLayout write;

    LinearLayout how;

    RefreshLayout refreshLayout;
    /**
     * Local copy of the loaded posts that getSquareList compares, replaces or extends; it is
     * separate from quanziPresent.collection, which addSquareItem uses.
     */
    List<SquareBean> collection = new ArrayList<>();
    private LoadingPopupView loading;
    /**
     * getSquareList reads this to choose between a first-page refresh (1) and an appended page
     * (above 1).
     */
    private int page = 1;//第几页
    private boolean noMore = false;
    /**
     * Sent as the lastCreateTime query parameter by getSquareList.
     */
    long lastCreateTime = 1642990058354l;
    /**
     * Non-null only when the arguments supply it; it then hides the title bar and turns an empty
     * first page into a second toast.
     */
    private String listByuuid = null;
    private WrapRecyclerView recyclerView;
    private DActivity dActivity = null;
    public QuanziPresent quanziPresent;
    public String mId = "";
    public String detailType = "";
    /**
     * Filled by getCategoryDetail; guanzhu, delGuanzhu and the write button read it, so it stays
     * null until the first detail reply arrives.
     */
    private SuperBean category;

    private String name;
    private int position;
    private BaseRecyclerAdapter<SquareBean> mAdapter;
    private String tabName;
    private String CategoryId;
    public View headerView;
    private Button read, ceshi;
    private TextView textView;
    private ProgressBar progressBar;
    public ImageView republish_circle_btn, cancel_circle_btn;
    private RelativeLayout failedCircleLay;
    private ProgressBar mProgressbar;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_preview, parent, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The arguments are read after the layout is set, so mId and detailType are fixed before
        // any request below is built.
        setContentView(R.layout.fragment_square_for_zhoubian);
        dActivity = (DActivity) getActivity();
        if (getArguments() != null) {
            listByuuid = getArguments().getString("listByuuid");
            mId = getArguments().getString("mId");
            detailType = getArguments().getString("detailType");
        }
        if (listByuuid != null) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);

        }
        loading = TrStatic.getLoading(getActivity());
        // initView must run before addHeaderView further down, because it inflates headerView and
        // finds the failed-post views.
        initView();
        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
        //设置预存 Item缓存
        recyclerView.setItemViewCacheSize(100);
        //设置Item 之间的缓存池
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();

        // RecyclerView keys this limit by view type, so it applies only to items whose view type
        // equals this layout id.
        pool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        recyclerView.setRecycledViewPool(pool);
        // This second pool is configured but not attached to recyclerView.
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        quanziPresent = new QuanziPresent(getActivity(), this, recyclerView, refreshLayout);
        // Unlike getSquareList, this request carries no lastCreateTime; it is handed to the
        // presenter before init() so that init() can use it.
        RequestParams requestParams = getDParams(TrStatic.API + "/kanxiSquareList");
        requestParams.addQueryStringParameter("secondCategoryMId", mId + "");
        requestParams.addQueryStringParameter("detailType", detailType + "");
        quanziPresent.setParams(requestParams);
        quanziPresent.init();
        recyclerView.addHeaderView(headerView);
        // Runs after init(), and reaches the adapter through the presenter.
        quanziPresent.mAdapter.setOpenAnimationEnable(false);
    }

    public SuperButton guanzhu;

    /**
     * A value of 1 gives the followed style; any other value gives the unfollowed style. The value
     * is also stored as the button's tag, and the click listener reads it back to choose between
     * delGuanzhu and guanzhu. The method does nothing while headerView is null, or once the
     * fragment has left its screen (a reply that arrives later).
     */
    public void changeGuanzhuState(int hasGuanzhu) {
        if (headerView == null || getContext() == null) {
            return;
        }
        SuperButton guanzhu = (SuperButton) headerView.findViewById(R.id.guanzhu);
        this.guanzhu = guanzhu;
        if (hasGuanzhu == 1) {
            //关注按钮
            guanzhu.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgrey));
            guanzhu.setShapeSolidColor(getResources().getColor(R.color.white));
            guanzhu.setShapeSelectorNormalColor(getResources().getColor(R.color.white));
            guanzhu.setShapeSelectorPressedColor(getResources().getColor(R.color.white));
            guanzhu.setShapeStrokeColor(getResources().getColor(R.color.darkgrey));
            guanzhu.setText("已关注");
            guanzhu.setUseShape();
            guanzhu.setTag(hasGuanzhu);

        } else {
            guanzhu.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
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
     * Fetches the category for mId and detailType, saves it in category, then fills the header.
     * category is stored before the view check, so a late reply still updates the field even when
     * the header is gone. The follow state goes through changeGuanzhuState, which stores 0 or 1 as
     * the button tag; the click listener reads that tag to pick delGuanzhu (1) or guanzhu (other
     * values). The button is then set to GONE. onFinished ends the refresh and load-more
     * animations and dismisses the loading popup whether the call succeeded or not.
     */
    public void getCategoryDetail() {
        RequestParams requestParams = getDParams(TrStatic.API + "/getDiscussQuanzi");
        requestParams.addQueryStringParameter("mId", mId + "");
        requestParams.addQueryStringParameter("detailType", detailType + "");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int taskName) {
                ResultBean ResultBean = ResultUtil.getData(result, SuperBean.class);
                category = (SuperBean) ResultBean.getData();
                if (headerView == null || getContext() == null) {
                    return;
                }
                SquareWidthImageView title_img = headerView.findViewById(R.id.title_img);
                TextView item_title = headerView.findViewById(R.id.item_title);
                TextView intro = headerView.findViewById(R.id.intro);
                guanzhu = (SuperButton) headerView.findViewById(R.id.guanzhu);
                TrStatic.setImageViewByUrl(title_img, category.getCoverImg(), getContext());
                TrStatic.setText(item_title, category.getName());
                TrStatic.setText(intro, category.getSummary());
                changeGuanzhuState(category.getHasGuanzhu());
                guanzhu.setVisibility(View.GONE);
                guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((int) guanzhu.getTag() == 1) {
                            delGuanzhu();
                        } else {
                            guanzhu();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loading.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Puts a new post at index 0 of the presenter's list and redraws the whole list. A null post
     * is ignored.
     */
    public void addSquareItem(SquareBean squareBean) {
        if (squareBean == null) return;
        quanziPresent.collection.add(0, squareBean);
        quanziPresent.mAdapter.refresh(quanziPresent.collection);

    }

    /**
     * Needs category and the guanzhu field set by getCategoryDetail, since it reads
     * category.getmId(). It shows "..." while the request runs. Only a reply with taskName 2 is
     * handled: typeCode 1 switches to the followed style, and any other code shows the unfollowed
     * text. Both outcomes send event 10001 and refetch the detail, so the header ends up in the
     * state the server reports.
     */
    public void guanzhu() {
        guanzhu.setText("...");
        RequestParams params = TrStatic.getParams("/guanzhuCategory");
        params.addQueryStringParameter("friendUuid", category.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {

            @Override
            public void onSuccess(String result, int taskName) {
                if (taskName == 2) {
                    ResultBean ResultBean = ResultUtil.getData(result, Category.class);
                    if (ResultBean.getTypeCode() == 1) {
                        TrStatic.Dtoast("关注成功");
                        changeGuanzhuState(1);
                    } else {
                        guanzhu.setText("未关注");
                    }
                    dActivity.sendEvent(10001);
                    getCategoryDetail();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

        });
    }

    /**
     * Mirror of guanzhu for unfollowing: typeCode 1 switches to the unfollowed style (0), and any
     * other code puts back the "已关注" text. Unlike guanzhu, its onFinished leaves the refresh
     * layout alone.
     */
    public void delGuanzhu() {
        guanzhu.setText("...");
        RequestParams params = TrStatic.getParams("/delGuanzhuCategory");
        params.addQueryStringParameter("friendUuid", category.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int taskName) {
                if (taskName == 2) {
                    ResultBean ResultBean = ResultUtil.getData(result, Category.class);
                    if (ResultBean.getTypeCode() == 1) {
                        TrStatic.Dtoast("已取消关注");
                        changeGuanzhuState(0);
                    } else {
                        guanzhu.setText("已关注");

                    }
                    dActivity.sendEvent(10001);
                    getCategoryDetail();

                }


            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Expects each path to be an Integer drawable resource id; the cast fails for any other type,
     * such as a URL string.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource((Integer) path);
        }
    }


    /**
     * Loads one page of posts. The loading popup shows and hides only when page is 1. When page is
     * above 1, a reply with taskName 1 is dropped. A page with fewer than 20 items ends paging: 12
     * items calls finishLoadMoreWithNoMoreData and sets noMore, while 20 items turns load-more
     * back on. On page 1, a taskName 2 reply equal to the current collection only redraws it; any
     * other reply replaces collection. Later pages are appended to collection and also passed to
     * loadMore.
     */
    public void getSquareList() {
        RequestParams requestParams = getDParams(TrStatic.API + "/kanxiSquareList");
        requestParams.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        requestParams.addQueryStringParameter("secondCategoryMId", mId + "");
        requestParams.addQueryStringParameter("detailType", detailType + "");
        if (page == 1) {
            loading.show();
        }
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int taskName) {
                if (page == 1) {
                    loading.dismiss();
                }
                if (page > 1) {
                    if (taskName == 1) {
                        return;
                    }
                }
                Collection<SquareBean> data = ResultUtil.getDataList(result, SquareBean.class).getDataList();

                if (data.size() < 20) {
                    noMore = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                if (page == 1) {
                    // Both toasts need taskName 2 and an empty page; the second also needs
                    // listByuuid to be non-empty, so a user-filtered empty page shows both.
                    if (taskName == 2 && data.size() == 0) {
                        TrStatic.toasty("暂时还没有人发布过内容哦");
                    }
                    if (taskName == 2 && !StringUtils.isEmpty(listByuuid) && data.size() == 0) {
                        TrStatic.Dtoast("该用户还没有发表过夸夸");
                    }
                    if (taskName == 2 && TrStatic.ObjectEqualsString(collection, data)) {//相同
                        Logger.d("数据相同哦");
                        quanziPresent.mAdapter.refresh(collection);

                    } else {
                        Logger.d("数据不同哦");
                        collection.clear();
                        collection.addAll(data);
                        quanziPresent.mAdapter.refresh(collection);
                    }
                } else {
                    collection.addAll(data);
                    quanziPresent.mAdapter.loadMore(data);
                }


            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loading.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private Handler mHandler;

    public void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int msgId = msg.what;
            }
        };
    }

    /**
     * Resends the cached failed post. The bar is hidden and the three upload lists in the manager
     * are cleared first, so items from the earlier attempt are not resent twice. Then the lists,
     * content and tags are rebuilt from the cached JSON and uploadCircleImages starts. getString
     * throws when a key is absent; the exception is only printed, which leaves the bar hidden, the
     * lists empty and no upload started.
     */
    private void republishCircle() {
        String circleStr = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());

        //隐藏重发视图
        failedCircleLay.setVisibility(View.GONE);

        //清空所有的上传图片相关数据
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();

        try {
            JSONObject jsonObject = new JSONObject(circleStr);
            //1.重构所有上传的图片数据
            String uploadPicsStr = jsonObject.getString("uploadPicsUrl");
            if (uploadPicsStr != null && !uploadPicsStr.equals("")) {
                // Comma-separated list: "a.jpg,b.jpg" adds two entries. An empty string skips the
                // loop, so no blank entry is added.
                String[] picsUrls = uploadPicsStr.split(",");
                for (String s : picsUrls) {
                    UploadCircleImageManager.getInstance().getUploadPicList().add(s);
                }
            }

            //2.重构上传到七牛的图片数据
            String qiniuPicsStr = jsonObject.getString("qiniuPicsUrl");
            if (qiniuPicsStr != null && !qiniuPicsStr.equals("")) {
                String[] qiniuPicsUrls = qiniuPicsStr.split(",");
                for (String s : qiniuPicsUrls) {
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(s);
                }
            }

            //重构内容
            String content = jsonObject.getString("content");
            String selectTags = jsonObject.getString("selectTags");
            //保存发表内容
            UploadCircleImageManager.getInstance().setContent(content);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);
            UploadCircleImageManager.getInstance().uploadCircleImages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "percent" from the cached JSON and pushes it to both the bar and the manager; for
     * example 40 shows a bar at 40 and records 40 as the failed percent. A parse error leaves both
     * unchanged.
     */
    private void setFailedProgress(String circleStr) {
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
     * Null-guarded because failedCircleLay exists only once initView has run.
     */
    public void setFaileCircleVisiblity(int visiblity) {
        if (failedCircleLay != null) {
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

    /**
     * Null-guarded, like setProgressVisibility below, because mProgressbar exists only after
     * initView.
     */
    public void updateProgressPercent(int percent) {
        if (mProgressbar != null) {
            mProgressbar.setProgress(percent);
        }
    }

    public void setProgressVisibility(int visibility) {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(visibility);
        }
    }

    /**
     * Refetches the category on every resume, so the header and follow state reflect changes made
     * elsewhere while the fragment was hidden.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        getCategoryDetail();
    }

    @Override
    @Subscribe
    public void onEvent(EventUtil event) {
        String msg = event.getMsg();
        // Only the "publishCommentBean" message is handled. If the payload is not a SquareBean,
        // the cast throws, which the catch turns into a toast instead of a crash.
        if ("publishCommentBean".equals(event.getMsg())) {
            try {
                SquareBean bean = (SquareBean) event.getData();
                addSquareItem(bean);
            } catch (Exception e) {
                TrStatic.Dtoast("发生了什么错误，记得告诉客服哦。");
            }
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Clears pending messages with what 1 and stops EventBus delivery, so no callback reaches
        // the view after it is destroyed.
        handler.removeMessages(1);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the same two ids as the listeners set in initView, and runs the same two
        // actions.
        int id = v.getId();
        if (id == R.id.republish_circle_btn) {
            //重新发表
            republishCircle();
        } else if (id == R.id.cancel_circle_btn) {
            //取消发表;
            cancelPublishCircle();
        }
    }

    /**
     * Drops the failed post: hides the bar and progress, resets the manager's percent and lists,
     * then stores an empty string under the circle key. Because the value is now empty, both
     * initView's check and the write button's guard treat the post as absent.
     */
    private void cancelPublishCircle() {
        //1.隐藏失败视图，隐藏进度圆圈
        failedCircleLay.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
        mProgressbar.setProgress(0);
        //2.删除缓存数据
        UploadCircleImageManager.getInstance().setFailedPercent(0);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        //3.删除缓存
        BaseApplication.cacheController.relace(new CacheManagerModel(TrStatic.getCircleKey(), ""));

    }

    /**
     * Builds the header and the failed-post bar and wires the back, write, republish and cancel
     * buttons. At the end it shows the failed bar only when a non-empty cached post exists under
     * the circle key.
     */
    public void initView() {
        headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.quanzi_header_view, null);
        failedCircleLay = (RelativeLayout) findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView) findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView) findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        write = (LinearLayout) findViewById(R.id.write);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes whichever activity AppManager reports as current, not necessarily the
                // activity from getActivity().
                AppManager.getAppManager().currentActivity().finish();
            }
        });
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guards run in order: an active upload, then an unresolved failed post, then
                // login. Only when all pass does publishing open.
                if (UploadCircleImageManager.getInstance().getIsUploading()) {
                    TrStatic.Dtoast(getContext(), "家园发布中，请稍后再试");
                    return;
                }
                String circleData = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
                if (circleData != null && !circleData.equals("")) {
                    TrStatic.Dtoast(getContext(), "有家园发布失败，请重试或取消");
                    return;
                }
                if (TrStatic.iflogin(true)) {
                    Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mId", mId);
                    // Publishing needs the category name, which exists only after
                    // getCategoryDetail has succeeded; until then the user gets a toast instead.
                    // The request code 3302 is sent through the host activity, so the result goes
                    // to the activity's onActivityResult.
                    if (category != null && category.getName() != null) {
                        bundle.putString("title", category.getName());
                        bundle.putBoolean("needSelectTag", true);
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 3302);
                    } else {
                        TrStatic.Dtoast("缺少name");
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
        //1.检查家园是否发布有失败未取消的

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

    /**
     * onDestroyViewLazy removes messages with what 1 from this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

}
