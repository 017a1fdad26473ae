/*
 * Shows an album's photos grouped by day: each row of a vertical list holds one day's photos in a
 * nested three-column grid. Tapping a thumbnail opens a full-screen viewer that can delete photos
 * from that day. onCreateViewLazy reads the fragment arguments, requests the album details and the
 * first page, then wires pull-to-refresh and load-more to getRemenTuijian. getRemenTuijian pages
 * with a page number plus the createTime of the last photo shown. The shared list collection feeds
 * the outer adapter and is also changed by event-bus messages and viewer deletions. A retry bar
 * lets the user resume or discard a failed community post that was saved in the cache, using the
 * UploadCircleImageManager singleton.
 */
package com.example.threelibrary.photo;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.manager.QiniuManager.GlobalThreadManager;
import com.example.threelibrary.manager.QiniuManager.UploadCircleImageManager;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.RecentPhoto;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.mysql.CacheManagerModel;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.util.BigImageLoader;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 功能：相册列表
 */
public class PhotosListFragment extends DLazyFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    RefreshLayout refreshLayout;

    /**
     * Day groups shown by the outer adapter; each RecentPhoto carries a title compared to detect
     * the same day, and its own photo list. doEvent can replace this reference, so refreshes
     * always pass the current list explicitly.
     */
    List<RecentPhoto> collection = new ArrayList<>();


    /*
    视图定义
     */
    FrameLayout grandFatherview;
    LinearLayout how;
    private RelativeLayout failedCircleLay;
    public ImageView republish_circle_btn;
    public ImageView cancel_circle_btn;
    private ProgressBar mProgressbar;
    private LoadingPopupView loading;

    /*
    列表请求参数
     */
    private int page = 1;
    /**
     * Set when a page comes back empty; while true, load-more ends immediately with no-more-data
     * instead of sending a request.
     */
    private boolean noMore = false;
    /**
     * Paging cursor sent as lastCreateTime. onRefresh resets it to the current time, and
     * onLoadMore sets it to the createTime of the last photo in the last group.
     */
    long lastCreateTime=1642990058354L;
    /**
     * When present, the title bar is hidden and the value is sent as a filter with every list
     * request.
     */
    private String listByuuid=null;//查找单人的的uuid
    private String albumMId=null;//指定的相册ID

    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private String CategoryId;
    private String tabName;
    private Button ceshi;
    private int position;
    private String name;
    LinearLayout write;
    private TextView textView;
    private ProgressBar progressBar;
    private Handler mHandler;
    /**
     * handler 对象
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };
    private Button read;
    /*
    下拉数据适配器
     */
    private BaseRecyclerAdapter<RecentPhoto> mAdapter ;

    /**
     * 自定义layout，代替onCreateView
     * @param inflater
     * @param container
     * @return
     */
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    public void doEvent(EventUtil eventUtil) {
        if (eventUtil.getTypeCode()==10010){
            //如果另一个activity finish()了，那么本activity也跟着finish()
            getActivity().finish();
        }
        // New groups from the add-photo flow. If the first existing group and the first incoming
        // group share a title, only that incoming group's photos are appended to it. Otherwise all
        // incoming groups go in front. Example: existing [Mon, Sun], incoming [Tue] gives [Tue,
        // Mon, Sun]; incoming [Mon with 2 photos] gives Mon two more photos at its end.
        if("addPhotoList".equals(eventUtil.getMsg())){
            List<RecentPhoto> dataList= (List<RecentPhoto>) eventUtil.getData();
            if (collection!=null&&collection.size()>0){
                if (collection.get(0).getTitle().equals(dataList.get(0).getTitle())){
                    collection.get(0).getPhotoList().addAll(dataList.get(0).getPhotoList());
                }else{
                    dataList.addAll(collection);
                    // collection now refers to the incoming list object, which already holds the
                    // old groups after them.
                    collection=dataList;
                }
            }else{
                collection=dataList;
            }
            mAdapter.refresh(collection);
        }
        if ("hasAlter".equals(eventUtil.getMsg())){
            //修改相册之后，重新刷新相册的信息
            getAlbumDetail();
        }
        super.doEvent(eventUtil);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        hasEvenBus=true;
        super.onCreateViewLazy(savedInstanceState);
        /**
         * 加载布局
         */
        setContentView(R.layout.fragment_photo_list);
        if (getArguments()!=null) {
            listByuuid=getArguments().getString("listByuuid");
        }
        if (listByuuid!=null){
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
        // Bundle.getInt returns 0 when the key is absent, so fun == 0 below means no album type
        // was supplied. cunId falls back to the current village id from TrStatic as a string.
        albumMId=getArguments().getString("albumMId");
        fun=getArguments().getInt("fun");
        cunId=getArguments().getString("cunId",TrStatic.getNowCunMId()+"");
        if (fun==0){
            TrStatic.toasty("接口错误，没有返回相册类型");
        }
        /**
         * 获取相片集网络请求
         */
        getAlbumDetail();

        loading= TrStatic.getLoading(getActivity());

        // Must run after fun is read, because initView uses fun to decide whether the write and
        // edit buttons are shown.
        initView();
        /**
         * 获取网络数据
         */
        getRemenTuijian();
        /**
         * 适配处理
         */
        RecyclerView rv_square = (RecyclerView) findViewById(R.id.recyclerView);
        rv_square.setItemAnimator(new DefaultItemAnimator());
        //瀑布流（参数一：列；参数二：方向）
        rv_square.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // 设置缓存大小，缓存越大流畅度越高
        rv_square.setItemViewCacheSize(100);


        final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        rv_square.setRecycledViewPool(viewPool);
        // viewPool2 is given to every inner grid in onBindViewHolder, so thumbnail holders can be
        // shared across day groups.
        final RecyclerView.RecycledViewPool viewPool2 = new RecyclerView.RecycledViewPool();
        viewPool2.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        grandFatherview= (FrameLayout) getActivity().getWindow().getDecorView();
        /**
         * 设置适配转变
         */
        rv_square.setAdapter(mAdapter = new BaseRecyclerAdapter<RecentPhoto>(collection) {

            @Override
            protected int getMyItemViewType(RecentPhoto model) {
                return R.layout.item_recent_photo;
            }

            /**
             * 绑定事件
             * @param holder
             * @param model
             * @param position
             * @param viewPosition
             */
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final RecentPhoto model, final int position, int viewPosition) {
                // Inner grid for one day. Nested scrolling is off so that only the outer list
                // scrolls.
                final WrapRecyclerView itemRecyclerView=(WrapRecyclerView) holder.viewGroup(R.id.itemRecyclerView);
                itemRecyclerView.setNestedScrollingEnabled(false);
                itemRecyclerView.setRecycledViewPool(viewPool2);
                itemRecyclerView.setItemViewCacheSize(100);
                itemRecyclerView.setItemAnimator(new DefaultItemAnimator());

                // A group with an empty photo list gets no title and no inner adapter when bound.
                if (model.getPhotoList().size()>0) {
                    holder.text(R.id.photo_date,model.getTitle());
                    itemRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                    // If the holder already carries an inner adapter, it is just refreshed with
                    // this group's photos. Otherwise a new three-column adapter is created with
                    // animations off and attached.
                    if (holder.baseRecyclerAdapter == null) {
                        itemRecyclerView.setAdapter(new BaseRecyclerAdapter<Photo>(model.getPhotoList()) {
                            @Override
                            protected int getMyItemViewType(Photo model) {
                                return R.layout.fragment_square_imageview;
                            }

                            /**
                             * 绑定事件
                             * @param holder
                             * @param photo
                             * @param position
                             * @param viewPosition
                             */
                            @Override
                            protected void onBindViewHolder(final SmartViewHolder holder, final Photo photo, final int position, int viewPosition) {
                                // Keeps this thumbnail holder from being recycled into another
                                // position while attached.
                                holder.setIsRecyclable(false);
                                // Loads the photo URL into the cell, cropped to fill it.
                                holder.setNormalImgWithORIGINAL(R.id.image, photo.getImgUrl(), PhotosListFragment.this.getContext(), true).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.viewGroup(R.id.image).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The viewer receives the whole day group and the tapped
                                        // index, so it opens on that photo and swipes only within
                                        // this day.
                                        final CustomImageViewerPopup viewerPopup = new CustomImageViewerPopup(PhotosListFragment.this.getContext());
                                        viewerPopup.setJustPreview(false);
                                        viewerPopup.setImage(model.getPhotoList());
                                        viewerPopup.setSrcView((ImageView) holder.viewGroup(R.id.image), position);
                                        viewerPopup.setXPopupImageLoader(new BigImageLoader());
                                        viewerPopup.isShowIndicator(false);
                                        viewerPopup.isShowSaveButton(false);
                                        viewerPopup.setOnUpdateBackViewListener(new CustomImageViewerPopup.OnUpdateBackViewListener() {
                                            @Override
                                            public void updatePosition(ImageViewerPopupView popupView, int pos) {
                                            }

                                            // Removes the photo from the group by index. When that
                                            // leaves the group empty, the whole day row is
                                            // removed. Either way the outer list is fully
                                            // refreshed; for example, deleting the only photo of
                                            // Tue removes the Tue row.
                                            @Override
                                            public void delPhoto(Photo photo, int position) {
                                                //在图片浏览器中进行删除图片处理
                                                model.getPhotoList().remove(position);
                                                if (model.getPhotoList().size()==0) {
                                                    collection.remove(model);
                                                }
                                                mAdapter.refresh(collection);
                                            }
                                        });
                                        viewerPopup.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                                            @Override
                                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int pos) {
                                                // Uses the grid the holder is attached to, and falls
                                                // back to the captured grid when the holder is
                                                // detached and has no parent.
                                                RecyclerView myItemRecyclerView = (RecyclerView) holder.itemView.getParent();
                                                if (myItemRecyclerView == null) {
                                                    myItemRecyclerView = itemRecyclerView;
                                                }
                                                // With no photos left, the viewer gets no source
                                                // view to animate back to.
                                                if (model.getPhotoList().size() == 0) {
                                                    popupView.updateSrcView(null);
                                                } else if (myItemRecyclerView != null && myItemRecyclerView.getChildCount() > 0) {
                                                    //去获得整个图像的控件
                                                    View viewItem = myItemRecyclerView.getChildAt(pos);
                                                    //去更新图像的大小为图像控件的大小
                                                    popupView.updateSrcView((ImageView) viewItem);
                                                    // Takes the grid child at the viewer's current index
                                                    // as the source view, then lets the viewer sync its
                                                    // data for that index.
                                                    viewerPopup.updateData(popupView, pos);
                                                }
                                            }
                                        });
                                        new XPopup.Builder(PhotosListFragment.this.getContext())
                                                .asCustom(viewerPopup)
                                                .show();
                                    }
                                });
                            }

                        }.setOpenAnimationEnable(false).refresh());
                    } else {
                        holder.baseRecyclerAdapter.refresh(model.getPhotoList());
                    }
                }
            }
        });
        //关闭下拉加载和上拉动画渲染
        mAdapter.setOpenAnimationEnable(false);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {//刷新加载监听
            /**
             * 刷新事件
             * @param refreshLayout
             */
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                lastCreateTime=System.currentTimeMillis();
                page=1;
                noMore=false;
                getRemenTuijian();
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout final_refreshLayout) {
                // Posted with zero delay so the work runs on a later pass of the UI message loop,
                // not inside the listener callback.
                final_refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noMore){
                            final_refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page++;
                        // The cursor becomes the createTime of the last photo of the last group.
                        // For example, if the last group holds photos a, b, c, the cursor is c's
                        // createTime. With nothing shown yet, it is the current time.
                        if (collection!=null&&collection.size()>0){
                            List<Photo> photoList=collection.get(collection.size()-1).getPhotoList();
                            lastCreateTime=photoList.get(photoList.size()-1).getCreateTime();
                        }else{
                            lastCreateTime=System.currentTimeMillis();
                        }
                        getRemenTuijian();
                    }
                }, 0);
            }
        });
        findViewById(R.id.alter_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getArguments returns the fragment's own bundle, so albumMId is written into the
                // arguments and they go to AddAlbumActivity as extras. A later hasAlter event
                // reloads the details.
                Intent intent=new Intent();
                Bundle bundle=getArguments();
                bundle.putString("albumMId",albumMId);
                intent.putExtras(bundle);
                intent.setClass(getContext(),AddAlbumActivity.class);
                startActivity(intent);
            }
        });
        //暂时还未启用分享功能
        findViewById(R.id.share_album).setVisibility(View.GONE);
        // The button is hidden above. The handler would build a ShareInfo from the album id and
        // type code and hand it to TrStatic with the host activity.
        findViewById(R.id.share_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean x=true;
                ShareInfo shareInfo=new ShareInfo();
                shareInfo.setmId(albumMId);
                shareInfo.setFun(fun);
                shareInfo.setDetailType("xiangce");
                TrStatic.getShareInfo(x,shareInfo,(DActivity) getActivity());
            }
        });



    }

    /**
     * Filled by getAlbumDetail; the write button passes its name to AddPhotoActivity when it is
     * set.
     */
    public AlbumBean albumBean;
    public String cunId;

    /**
     * 把从数据库中查询到的相册详情实例显示到屏幕上
     * @param albumBean
     */
    public void initAlbumDetail(AlbumBean albumBean){
        // Only the name is written to the title view; a null bean or null name leaves the title as
        // it is.
        if (albumBean != null) {
            if (albumBean.getName() != null) {
                findTextView(R.id.title).setText(albumBean.getName()+"");
            }
            if (albumBean.getSummary() != null) {
            }

        }
    }

    /**
     * Sends mId, setlike and a fixed discussType as query parameters; every callback is empty, so
     * the response and any failure are ignored.
     */
    public void squarePostLike(String mId, int setlike){
        RequestParams requestParams = getDParams( TrStatic.API +"/squarePostLike");
        requestParams.addQueryStringParameter("mId",mId+"");
        requestParams.addQueryStringParameter("setlike",setlike+"");
        requestParams.addQueryStringParameter("discussType","1001");
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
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
     * Requests the album by albumMId and cunId, parses the result into an AlbumBean, stores it and
     * shows its name. onFinished dismisses the loading popup whether the request succeeded or
     * failed.
     */
    public void getAlbumDetail(){
        RequestParams requestParams = getDParams( TrStatic.API +"/alubumMIdDetail");
        requestParams.addQueryStringParameter("albumMId",albumMId);
        requestParams.addQueryStringParameter("cunId",cunId);
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean albumBeanResultBean = ResultUtil.getData(result,AlbumBean.class);
                albumBean=(AlbumBean) albumBeanResultBean.getData();
                initAlbumDetail(albumBean);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loading.dismiss();
            }
        });
    }

    /**
     * 添加列表数据
     * @param squareBean
     */
    public void addSquareItem(RecentPhoto squareBean) {
        // Prepends one group and refreshes; a null argument is ignored.
        if (squareBean!=null){
            collection.add(0,squareBean);
            mAdapter.refresh(collection);
        }
    }

    /**
     * 重新上传
     */
    private void republishCircle() {
        // Cached post as JSON; the retry bar is hidden right away.
        String content = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        failedCircleLay.setVisibility(View.GONE);
        // Empties all three singleton lists before refilling them. The picture-date list stays
        // empty afterwards.
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        // JSONObject.getString throws when a key is missing. The exception is then only printed,
        // and the upload is not restarted even though the lists were already cleared.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String dealUpLoadPicString = jsonObject.getString("uploadPicsUrl");
            // Skips empty strings, since splitting "" would add one empty entry. Example:
            // "a.jpg,b.jpg" adds two entries.
            if (dealUpLoadPicString!=null&&!dealUpLoadPicString.equals("")){
                String[] dealUpLoadPicStrings = dealUpLoadPicString.split(",");
                for(String s : dealUpLoadPicStrings ){
                    UploadCircleImageManager.getInstance().getUploadPicList().add(s);
                }
            }
            String dealAfterImageUrlString = jsonObject.getString("qiniuPicsUrl");
            if (dealAfterImageUrlString!=null&&!dealAfterImageUrlString.equals("")) {
                String[] dealAfterImageUrlStrings = dealAfterImageUrlString.split(",");
                for (String s : dealAfterImageUrlStrings) {
                    UploadCircleImageManager.getInstance().getmQiniuPicList().add(s);
                }
            }
            String content_te = jsonObject.getString("content");
            String selectTags = jsonObject.getString("selectTags");
            UploadCircleImageManager.getInstance().setContent(content_te);
            UploadCircleImageManager.getInstance().setSelectTags(selectTags);
            // Restarts the upload with the restored picture lists, text and tags.
            UploadCircleImageManager.getInstance().uploadCircleImages();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置发送失败时的进度
     */
    private void setFailedProgress(String content) {
        // Reads the integer "percent" from the cached JSON and shows it on the bar and in the
        // manager. If the key is missing, the exception is printed and nothing changes.
        try {
            JSONObject jsonObject = new JSONObject(content);
            int percent = jsonObject.getInt("percent");
            mProgressbar.setProgress(percent);
            UploadCircleImageManager.getInstance().setFailedPercent(percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
   /**
    * 设置失败框-显隐
    * */
    public void setFaileCircleVisiblity(int b) {
        // Null check because failedCircleLay is only assigned in initView.
        if (failedCircleLay!=null) {
            failedCircleLay.setVisibility(b);
        }
    }

    public void updateProgressView(final int state) {
        GlobalThreadManager.runInUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }
    /**
     * 更新进度百分比
     * */
    public void updateProgressPercent(int percent) {
        // mProgressbar is only assigned in initView, so calls made before the view exists are
        // ignored.
        if (mProgressbar!=null){
            mProgressbar.setProgress(percent);
        }
    }
    public void setProgressVisibility(int visibility) {
        if (mProgressbar!=null){
            mProgressbar.setVisibility(visibility);
        }
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops pending handler messages with what == 1 so they do not reach views after they are
        // destroyed.
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the same retry and cancel actions that initView attaches to
        // each button directly.
        int id = view.getId();
        if (id == R.id.republish_circle_btn) {    //重新发送
            republishCircle();
        } else if (id == R.id.cancel_circle_btn) {   //取消
            cancelPublishCircle();
        }
    }

    /**
     * 取消我的社区发送
     */
    private void cancelPublishCircle() {
        // Hides the bar and resets progress and the manager's state. It then writes an empty
        // string under the circle cache key, so initView's non-empty check keeps the retry bar
        // hidden from then on.
        failedCircleLay.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.GONE);
        mProgressbar.setProgress(0);
        UploadCircleImageManager.getInstance().setFailedPercent(0);
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        CacheManagerModel cacheManagerModel = new CacheManagerModel(TrStatic.getCircleKey(),"");
        BaseApplication.cacheController.relace(cacheManagerModel);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        failedCircleLay = (RelativeLayout) findViewById(R.id.failed_circle_lay);
        republish_circle_btn = (ImageView) findViewById(R.id.republish_circle_btn);
        cancel_circle_btn = (ImageView) findViewById(R.id.cancel_circle_btn);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        write = (LinearLayout) findViewById(R.id.write);
        // Only type codes 301 and 302 change the write and edit buttons; any other value leaves
        // the layout's default visibility.
        if (fun==301){
            //如果相册类型式查看村相册
            if (isCunAdmin()){
                findViewById(R.id.write).setVisibility(View.VISIBLE);
                findViewById(R.id.alter_album).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.write).setVisibility(View.GONE);
                findViewById(R.id.alter_album).setVisibility(View.GONE);
            }
        }
        if (fun==302){
            //如果相册类型式查看用户相册
            if (isAdmin()){
                findViewById(R.id.write).setVisibility(View.VISIBLE);
                findViewById(R.id.alter_album).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.write).setVisibility(View.GONE);
                findViewById(R.id.alter_album).setVisibility(View.GONE);
            }
        }
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //先判断手机版本
                if (TrStatic.isAndroid4()){
                    TrStatic.toasty("你的手机版本低于android5.0，不能使用该功能");
                    return;
                }
                // Checks the Android version first and then login; either check failing stops here
                // without opening the add screen.
                if (TrStatic.iflogin(true)){
                    //已经登陆
                    Intent intent=new Intent(getContext(),AddPhotoActivity.class);
                    // This is the fragment's own argument bundle, so name, queryCunMId and
                    // queryUuid are stored in the arguments and then sent as extras. Because the
                    // activity starts it, the result goes to the activity's onActivityResult, not
                    // to this fragment.
                    Bundle bundle=getArguments();
                    if (albumBean!=null) {
                        bundle.putString("name",albumBean.getName());
                    }
                    bundle.putString("queryCunMId",queryCunMId);
                    bundle.putString("queryUuid",queryUuid);
                    intent.putExtras(getArguments());
                    getActivity().startActivityForResult(intent,3302);
                }
            }
        });
        republish_circle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新上传
                republishCircle();
            }
        });
        cancel_circle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消动态发布
                cancelPublishCircle();
            }
        });
        //我的社区发送失败重试框
        String content = BaseApplication.cacheController.getCache(TrStatic.getCircleKey());
        // The retry bar and progress bar appear only when a non-empty failed post is cached; the
        // progress comes from its percent field.
        if (content!=null&&!content.equals("")){
            failedCircleLay.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.VISIBLE);
            setFailedProgress(content);
        }else{
            failedCircleLay.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * 按天分组获取相片列表
     */
    public void getRemenTuijian() {
        // Sends the cursor, village, album and page, adding the uuid filter only when it is set.
        // Only page 1 shows the blocking loading popup.
        RequestParams requestParams = getDParams( TrStatic.API +"/getPhotoListByDay");
        requestParams.addQueryStringParameter("lastCreateTime",lastCreateTime+"");
        requestParams.addQueryStringParameter("cunId",cunId+"");
        requestParams.addQueryStringParameter("albumMId",albumMId+"");
        requestParams.addQueryStringParameter("page",page+"");
        if (!StringUtils.isEmpty(listByuuid)){
            requestParams.addQueryStringParameter("listByuuid",listByuuid+"");
        }
        if (page==1){
            loading.show();
        }
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                if (page==1){
                    loading.dismiss();
                }
                // Results are handled when page is at most 1 or type is not 1, so a type 1 result
                // for a later page changes nothing.
                if (page<=1||type!=1){
                    List dataList = ResultUtil.getDataList(result,RecentPhoto.class).getDataList();
                    // An empty page sets noMore and marks the footer as finished; a non-empty page
                    // re-enables load-more.
                    if (dataList.size()==0){
                        noMore=true;
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else{
                        noMore=false;
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.setEnableLoadMore(true);
                    }
                    if (page==1){
                        if (type==2&&!StringUtils.isEmpty(listByuuid)&&dataList.size()==0){
                            TrStatic.Dtoast("\u8fd8\u6ca1\u6709\u53d1\u8868\u8fc7\u5185\u5bb9\u5406");
                        }
                        // On page 1, a type 2 result equal to the current data only triggers a
                        // refresh. Otherwise the contents are replaced in place with clear and
                        // addAll, so the list object the adapter was built with is kept.
                        if (type==2&&TrStatic.ObjectEqualsString(collection,dataList)){
                            Logger.d("\u6570\u636e\u76f8\u540c\u54e6");
                            mAdapter.refresh(collection);
                        }else{
                            Logger.d("\u6570\u636e\u4e0d\u540c\u54e6");
                            collection.clear();
                            collection.addAll(dataList);
                            mAdapter.refresh(collection);
                        }
                    }else if (collection!=null&&collection.size()>0&&dataList.size()>0){
                        //同一天的相片合并到最后一组
                        if (collection.get(collection.size()-1).getTitle().equals(((RecentPhoto) dataList.get(0)).getTitle())){
                            collection.get(collection.size()-1).getPhotoList().addAll(((RecentPhoto) dataList.get(0)).getPhotoList());
                            dataList.remove(0);
                            collection.addAll(dataList);
                            mAdapter.refresh(collection);
                        }else{
                            collection.addAll(dataList);
                            mAdapter.loadMore(dataList);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel: it stops both refresh animations and
                // dismisses loading, even for pages after the first.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                loading.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
