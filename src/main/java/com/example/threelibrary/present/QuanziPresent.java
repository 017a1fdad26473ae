/*
 * Loads a paged feed of user posts from the server and shows them in a RecyclerView controlled by
 * a refresh layout. init creates the loading popup and the row adapter, then requests page 1.
 * Pull-to-refresh and load-more both change the shared page, lastCreateTime, noMore and
 * refreshTime fields and then call getRemenTuijian, which merges each response into the collection
 * list behind mAdapter. Each bound row wires its own like, report, delete, avatar-change and
 * navigation clicks. Those clicks call squarePostLike, delSquare or superAdminFun, which send
 * requests and edit the same collection. The views must come through the constructor, and init
 * must run before any fetch, because the fetch uses both the loading popup and the adapter.
 */
package com.example.threelibrary.present;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.ZhihuCommentPopup;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.materialiconlib.MaterialDrawableBuilder;
import com.example.threelibrary.materialiconlib.MaterialIconView;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.RelativeDateFormat;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Presenter for one feed list. All of its state is public and is changed from UI and network
 * callbacks, so fields such as fun, emptyMsg or params can be set from outside before init runs.
 */
public class QuanziPresent extends DBasePresent {

    /**
     * The list and the refresh layout both come from the constructor and are configured in
     * initRecyclerView.
     */
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    /**
     * Query parameters reused for every page request. They are set through setParams or, while
     * still null, built from the fragment on the first fetch.
     */
    public RequestParams params;
    /**
     * List shared with mAdapter. Page loads, deletes and avatar changes all edit it in place and
     * then refresh the adapter.
     */
    public List<SquareBean> collection=new ArrayList<>();

    /**
     * Row adapter over collection, created in initRecyclerView.
     */
    public BaseRecyclerAdapter<SquareBean> mAdapter;
    /**
     * Cursor sent as lastCreateTime with each request. A refresh resets it to the current time,
     * and load-more sets it to the createTime of the last loaded item.
     */
    public long lastCreateTime=1642990058354L;
    /**
     * Page number starting at 1. Page 1 replaces the list and any later page appends to it.
     */
    public int page=1;
    /**
     * Set when the server answers with typeCode -1. After that, load-more closes at once without
     * sending a request.
     */
    public boolean noMore=false;
    /**
     * Popup shown while page 1 loads. It is created in init.
     */
    public LoadingPopupView loading;
    /**
     * Message shown when page 1 comes back empty. When it is null or empty, a default message is
     * shown instead.
     */
    public String emptyMsg=null;
    /**
     * Passed to the detail screen and to the delete request. It defaults to 2.
     */
    public int fun=2;
    /**
     * Provides the default request parameters when none have been set.
     */
    public DLazyFragment lazyFragment;

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    /**
     * Only stores the views. Nothing is configured or loaded until init is called.
     */
    public QuanziPresent(Activity activity, DLazyFragment lazyFragment, RecyclerView recyclerView, RefreshLayout refreshLayout) {
        super(activity);
        this.recyclerView=recyclerView;
        this.refreshLayout=refreshLayout;
        this.lazyFragment=lazyFragment;
        
    }

    /**
     * The loading popup is created first because getRemenTuijian shows it for page 1. The adapter
     * must also exist before the first response arrives and refreshes it.
     */
    public void init(){
        loading= TrStatic.getLoading(activity);
        initRecyclerView();

        getRemenTuijian();
    }

    /**
     * Gives the outer list a one-column vertical staggered layout and large caches. It then builds
     * the row adapter over collection and wires refresh and load-more.
     */
    public void initRecyclerView() {

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemViewCacheSize(100);

        // This pool holds up to 100 item_square rows and replaces the default pool. Together with
        // a view cache of 100, recently seen rows can be reused while scrolling.
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.item_square, 100);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setItemViewCacheSize(100);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // One pool serves the image cells of every row's nested image grid, so image views can
        // move between rows instead of each row keeping its own.
        RecyclerView.RecycledViewPool viewRecycledViewPool = new RecyclerView.RecycledViewPool();
        viewRecycledViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);

        // Every row uses the item_square layout. Rows are recycled, so each bind sets the
        // visibility of every optional section explicitly; otherwise a row would keep the previous
        // post's layout.
        mAdapter=new BaseRecyclerAdapter<SquareBean>(collection) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_square;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SquareBean model, int position, int viewPosition) {
                //超级管理员显示操作
                if(TrStatic.isSuperAdmin()){
                    holder.viewGroup(R.id.superAdminWrap).setVisibility(View.VISIBLE);
                    superAdminFun(holder, model);
                }else{
                    holder.viewGroup(R.id.superAdminWrap).setVisibility(View.GONE);
                }

                // Resets the optional sections to their defaults. The branches below turn back on
                // only the sections that apply to this post.
                holder.viewGroup(R.id.category).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.album_detail).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.action).setVisibility(View.GONE);
                holder.viewGroup(R.id.cun_msg_wrap).setVisibility(View.GONE);
                holder.viewGroup(R.id.html_text_wrap).setVisibility(View.GONE);
                holder.viewGroup(R.id.address_wrap).setVisibility(View.GONE);
                holder.viewGroup(R.id.more_fun).setVisibility(View.GONE);
                // The more button appears only when TrStatic.isAdmin accepts the post's uid. It
                // opens a bottom list, and picking the delete entry opens a confirmation before
                // anything is deleted.
                if(TrStatic.isAdmin(model.getUid())){
                    holder.viewGroup(R.id.more_fun).setVisibility(View.VISIBLE);
                    holder.viewGroup(R.id.more_fun).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new XPopup.Builder(activity)
                                    .isDarkTheme(false)
                                    .isDestroyOnDismiss(true)
                                    .asBottomList("请选择一项", new String[]{"删除", "取消"},
                                            new OnSelectListener() {
                                                @Override
                                                public void onSelect(int position, String text) {
                                                    if("删除".equals(text)){
                                                        new XPopup.Builder(context)
                                                                .asConfirm("提示", "是否要删除这条圈子",
                                                                        "取消",
                                                                        "删除",
                                                                        new OnConfirmListener() {
                                                                            @Override
                                                                            public void onConfirm() {
                                                                                // After confirming, delSquare runs 200 ms later
                                                                                // through the xUtils task controller.
                                                                                x.task().postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        delSquare(model);
                                                                                    }
                                                                                }, 200);
                                                                            }
                                                                        }, null, false)
                                                                .show();
                                                    }
                                                }
                                            }).show();
                        }
                    });
                }
                // For these APP values, tapping the avatar area or the name opens the poster's
                // space page, keyed by the post's uid.
                if(TrStatic.APP.equals("6")||TrStatic.APP.equals("14")
                        ||TrStatic.APP.equals("16")||TrStatic.APP.equals("3")
                        ||TrStatic.APP.equals("12")){
                    holder.viewGroup(R.id.header_wrap).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SuperBean superBean=new SuperBean();
                            superBean.setUuid(model.getUid());
                            TrIntent.toSpaceActivity(superBean);
                        }
                    });
                    holder.viewGroup(R.id.name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SuperBean superBean=new SuperBean();
                            superBean.setUuid(model.getUid());
                            TrIntent.toSpaceActivity(superBean);
                        }
                    });
                }

                // For app 14, a post that has a cunMsg shows it as a link. The link opens frame
                // 2012 filtered by the post's cunMId, with the message as the title.
                if(TrStatic.getApp()==14){
                    if(StringUtils.isNotEmpty(model.getCunMsg())){
                        holder.viewGroup(R.id.cun_msg_wrap).setVisibility(View.VISIBLE);

                        holder.text(R.id.cun_msg, model.getCunMsg())
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("queryCunMId", model.getCunMId());
                                        bundle.putString("title", model.getCunMsg());
                                        TrIntent.toFrameActivity(2012, bundle);
                                    }
                                });
                    }
                }
                // Outside APPCODE 15, a non-empty address is rendered as HTML in address_wrap.
                // APPCODE 16 and 6 each set their own left icon.
                if(!TrStatic.APPCODE.equals("15")
                        &&StringUtils.isNotEmpty(model.getAddress())){
                    holder.viewGroup(R.id.address_wrap).setVisibility(View.VISIBLE);
                    String address=model.getAddress();
                    ((SuperTextView) holder.viewGroup(R.id.address)).setLeftString(Html.fromHtml(address));
                    if(TrStatic.APPCODE.equals("16")){
                        ((SuperTextView) holder.viewGroup(R.id.address)).setLeftIcon(R.drawable.gcw);
                    }
                    if(TrStatic.APPCODE.equals("6")){
                        ((SuperTextView) holder.viewGroup(R.id.address)).setLeftIcon(R.drawable.jiaotang_address);
                    }

                    if(TrStatic.APPCODE.equals("14")
                            ||TrStatic.APP.equals("6")){
                        // The wrapper and the address view get the same click. Posts whose app is
                        // 15 go to gotoKanxiSquare with their second-category mId; all others open
                        // frame 2012 filtered by addressCunId.
                        holder.viewGroup(R.id.address_wrap).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(model.getApp()==15){
                                    SuperBean superBean=new SuperBean();
                                    superBean.setmId(model.getSecondCategoryMId());
                                    TrStatic.gotoKanxiSquare(superBean);
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("queryCunMId", model.getAddressCunId());
                                    bundle.putString("title", model.getAddress());
                                    TrIntent.toFrameActivity(2012, bundle);
                                }

                            }
                        });

                        holder.viewGroup(R.id.address).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(model.getApp()==15){
                                    SuperBean superBean=new SuperBean();
                                    superBean.setmId(model.getSecondCategoryMId());
                                    TrStatic.gotoKanxiSquare(superBean);
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("queryCunMId", model.getAddressCunId());
                                    bundle.putString("title", model.getAddress());
                                    TrIntent.toFrameActivity(2012, bundle);
                                }

                            }
                        });
                    }


                }
                // Under APPCODE 15 the address goes into html_text_wrap instead. Its image is
                // loaded into the left icon, which is forced to 100 by 100 pixels.
                if(TrStatic.APPCODE.equals("15")
                        &&StringUtils.isNotEmpty(model.getAddress())){
                    holder.viewGroup(R.id.html_text_wrap).setVisibility(View.VISIBLE);
                    SuperTextView superTextView = (SuperTextView) holder.viewGroup(R.id.html_text);
                    superTextView.setLeftTopString(model.getAddress());
                    TrStatic.setImageViewByUrl(superTextView.getLeftIconIV(), model.getAddressImgUrl());
                    ViewGroup.LayoutParams layoutParams = superTextView.getLeftIconIV().getLayoutParams();
                    layoutParams.width = 100;
                    layoutParams.height = 100;
                    superTextView.getLeftIconIV().setLayoutParams(layoutParams);
                }



                // From here on, every post hides the category header and shows the post header and
                // the action bar.
                holder.viewGroup(R.id.category).setVisibility(View.GONE);
                holder.viewGroup(R.id.header_item).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.action).setVisibility(View.VISIBLE);

                //圈子图片数据
                WrapRecyclerView itemRecyclerView = (WrapRecyclerView) holder.viewGroup(R.id.itemRecyclerView);
                // Nested scrolling is turned off so the inner image grid does not take scroll
                // gestures away from the outer feed.
                itemRecyclerView.setNestedScrollingEnabled(false);
                itemRecyclerView.setRecycledViewPool(viewRecycledViewPool);
                itemRecyclerView.setItemViewCacheSize(100);
                itemRecyclerView.setItemAnimator(new DefaultItemAnimator());

                List<Photo> photoList=new ArrayList<>();

                // Each sImages entry is passed through TrStatic.addQiniu and wrapped in a Photo.
                // Only when that yields nothing does the row fall back to the model's own photos
                // list.
                if(model.getSImages()!=null&&model.getSImages().size()>0){
                    photoList = new ArrayList<>();
                    for (int j = 0; j < model.getSImages().size(); j++) {
                        Photo photoBean = new Photo();
                        photoBean.setImgUrl(TrStatic.addQiniu(model.getSImages().get(j)));
                        photoList.add(photoBean);
                    }
                }
                if(photoList.size()==0
                        &&model.getPhotos()!=null
                        &&model.getPhotos().size()>0){
                    photoList=model.getPhotos();
                }
                List<Photo> finalPhotoList = photoList;
                if(finalPhotoList !=null&& finalPhotoList.size()>0){
                    // The column count follows the photo count. One photo gives 1 column, 2 photos
                    // give 2, and 4 photos give 2 columns, which makes a 2 by 2 block. Three
                    // photos, or 5 and more, give 3 columns.
                    int spanCount=3;
                    if(finalPhotoList.size()==1){
                        spanCount=1;
                    }else if(finalPhotoList.size()==2){
                        spanCount=2;
                    }else if(finalPhotoList.size()==4){
                        spanCount=2;
                    }else{
                        spanCount=3;
                    }
                    itemRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));

                    // When the holder carries no image adapter, a new one is built over this
                    // post's photos and refreshed. Otherwise the existing adapter is refreshed
                    // with them.
                    if(holder.baseRecyclerAdapter==null){
                        int finalSpanCount = spanCount;
                        itemRecyclerView.setAdapter(new BaseRecyclerAdapter<Photo>(finalPhotoList ) {
                            @Override
                            protected int getMyItemViewType(Photo photo) {
                                return R.layout.fragment_square_imageview;
                            }

                            @Override
                            protected void onBindViewHolder(SmartViewHolder holder, Photo photo, int position, int viewPosition) {
                                // Marking image cells as non-recyclable keeps RecyclerView from
                                // reusing them for other positions.
                                holder.setIsRecyclable(false);
                                int count = finalSpanCount;
                                holder.setNormalImg(R.id.image, photo.getImgUrl(), activity)
                                        .setScaleType(ImageView.ScaleType.CENTER_CROP);

                                //放大查看
                                holder.viewGroup(R.id.image).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens the large-image viewer over the whole photo list,
                                        // starting at the tapped position and passing the tapped
                                        // image view and the grid.
                                        TrStatic.showBigImg(finalPhotoList, position, (ImageView) holder.viewGroup(R.id.image), itemRecyclerView);
                                    }
                                });
                            }
                        }.setOpenAnimationEnable(false).refresh());
                    }else{
                        holder.baseRecyclerAdapter.refresh(finalPhotoList);
                    }
                }else{
                    // With no photos the grid's adapter is removed, so images from a recycled row
                    // do not stay on screen.
                    itemRecyclerView.setAdapter(null);
                }

                // Builds the text handed to TrStatic.doReading together with the row click. A
                // summary plus images mentions the image count, and a summary plus a video
                // mentions the video. Anything else reports only the summary. For example,
                // nickname A, summary "hi" and 2 sImages give A, then the text-and-2-images
                // phrase, then "hi".
                String sourceText="";
                if(StringUtils.isNotEmpty(model.getSummary())
                        &&model.getSImages()!=null&&model.getSImages().size()>0){
                    sourceText=model.getNickname()+"发布了一条文字内容和"+model.getSImages().size()+"张图片,";
                    sourceText = sourceText + "文字内容是:"+model.getSummary();
                }else if(StringUtils.isNotEmpty(model.getSummary())
                        &&StringUtils.isNotEmpty(model.getVideoUrl())
                ){
                    sourceText=model.getNickname()+"发布了一条文字内容和一个视频,";
                    sourceText = sourceText + "文字内容是:"+model.getSummary();

                }else{
                    sourceText=model.getNickname() + "发布了一条文字内容，内容是: " + model.getSummary();
                }
                // Tapping the row opens SuperDetailActivity with the post's id, its mId and this
                // presenter's fun.
                TrStatic.doReading(holder.viewGroup(R.id.parent), sourceText, new TrStatic.OnReadClick() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent();
                        intent.setClass(activity, SuperDetailActivity.class);
                        Bundle bundle =new Bundle();
                        bundle.putInt("id", model.getId());
                        bundle.putString("mId", model.getmId());
                        bundle.putInt("fun", fun);

                        intent.putExtras(bundle);

                        activity.startActivity(intent);
                    }
                });

                // An empty avatar is replaced on the model itself with a fixed default image, so
                // later binds of the same post skip this check.
                if(StringUtils.isEmpty(model.getAvatar())){
                    model.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                holder.setNormalImg(R.id.header, model.getAvatar(), activity);
                holder.text(R.id.name, model.getNickname());
                // createTime is first formatted as a date string and then turned into relative
                // wording. If RelativeDateFormat cannot parse the string, the stack trace is
                // printed and the time view is left unchanged.
                String time = TimeUtils.stampToDate(model.getCreateTime() + "");

                try {
                    String formate = RelativeDateFormat.format(time);
                    holder.text(R.id.time, formate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Media sections start out visible and are narrowed by stype below. The content
                // line is hidden when the summary is empty.
                holder.viewGroup(R.id.video).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.content).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.img_wrap).setVisibility(View.VISIBLE);
                if(StringUtils.isEmpty(model.getSummary())){
                    holder.viewGroup(R.id.content).setVisibility(View.GONE);
                }else{
                    holder.text(R.id.content, model.getSummary());
                }

                // stype 1 is a video shown through its cover image. The album and image sections
                // are hidden, while the works section stays visible.
                if(model.getStype()==1){
                    //视频形式
                    holder.setNormalImg(R.id.video, model.getCover(), activity);

                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.GONE);

                }else if(model.getStype()==3){
                    //加入作品形式
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.VISIBLE);

                }else if(model.getStype()==4){
                    //加入专辑形式
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    // For stype 4, the album label is replaced only when albumMsg is non-empty.
                    // Tapping it opens frame 2010 with the album's mId, fun and cunId.
                    if(StringUtils.isNotEmpty(model.getAlbumMsg())){
                        ((SuperTextView) holder.viewGroup(R.id.album_msg)).setLeftString(model.getAlbumMsg());
                    }
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.VISIBLE);
                    holder.viewGroup(R.id.album_msg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle=new Bundle();
                            bundle.putString("albumMId",model.getAlbumMId());
                            bundle.putInt("fun", model.getAlbumFun());
                            bundle.putString("cunId", model.getAlbumCunId());
                            TrIntent.toFrameActivity(2010,bundle);
                        }
                    });
                }else{
                    //其余形式，文字形式
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                }

                //动态点评数量
                holder.text(R.id.discuss_total, model.getDiscuss_total());
                holder.text(R.id.likes_total, model.getLikes_total());

                //本人是否已赞过
                if(model.getIslike()==0){
                    // Any islike other than 0 counts as liked and shows the filled button.
                    holder.viewGroup(R.id.liked).setVisibility(View.GONE);
                    holder.viewGroup(R.id.unLike).setVisibility(View.VISIBLE);
                }else{
                    holder.viewGroup(R.id.unLike).setVisibility(View.GONE);
                    holder.viewGroup(R.id.liked).setVisibility(View.VISIBLE);
                }

                //文章类型
                if(model.getStype()==5){
                    // stype 5 shows an article card with its title and description. A null cover
                    // falls back to a fixed image.
                    holder.viewGroup(R.id.article_wrap).setVisibility(View.VISIBLE);
                    if(model.getArticle_coverImg()==null){
                        holder.setNormalImg(R.id.remen_img, "http://mms1.baidu.com/it/u=3680036132,561969712&fm=253&app=138&f=JPEG&fmt=auto&q=75?w=852&h=480", activity);
                    }else{
                        holder.setNormalImg(R.id.remen_img, model.getArticle_coverImg(), activity);
                    }
                    holder.text(R.id.remen_title, model.getArticle_title());
                    holder
                            .text(R.id.summary, model.getArticle_des());

                    holder.viewGroup(R.id.article_wrap).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent =new Intent();
                            intent.setClass(activity, SuperDetailActivity.class);
                            Bundle bundle =new Bundle();
                            bundle.putInt("fun", 3);
                            bundle.putString("webTitle",model.getArticle_title());
                            bundle.putString("mId",model.getArticleMId());
                            // The web page depends on the article type. Types 2 and 3 open two
                            // different editor pages under BaseApplication.LocalUrl. Any other
                            // type opens the article page on the server address derived from
                            // TrStatic.API_URL with its appapi segment removed.
                            if(model.getArticle_articleType()==2){
                                bundle.putString("webUrl", BaseApplication.LocalUrl+"#/pages/editor/articleDetail?mId="+model.getArticleMId());
                            }else if(model.getArticle_articleType()==3){
                                bundle.putString("webUrl", BaseApplication.LocalUrl+"#/pages/editor/articleHtmlDetail?mId="+model.getArticleMId());
                            }else{
                                bundle.putString("webUrl", TrStatic.API_URL.replace("/appapi/","/")+"/article/"+model.getArticleMId());
                            }

                            intent.putExtras(bundle);

                            activity.startActivity(intent);
                        }
                    });
                }else{
                    holder.viewGroup(R.id.article_wrap).setVisibility(View.GONE);
                }

                // Tapping the filled button unlikes the post. It needs a login, swaps the buttons
                // at once, and sends setlike 0 without waiting for the server.
                holder.viewGroup(R.id.liked).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(TrStatic.iflogin(true)){
                            // 这里处理点赞业务逻辑
                            holder.viewGroup(R.id.liked).setVisibility(View.GONE);
                            holder.viewGroup(R.id.unLike).setVisibility(View.VISIBLE);
                            squarePostLike(model.getmId(), 0);
                            // The model's like state and count are updated as well, so a rebind
                            // shows the same values. The value is clamped so it never goes below 0.
                            model.setIslike(0);
                            // For example, 3 likes become 2 and 1 like becomes 0. With 0 likes the
                            // count stays 0, because -1 is not above 0.
                            model.setLikes_total(model.getLikes_total() - 1 > 0 ? model.getLikes_total() - 1 : 0);
                            holder.text(R.id.likes_total, model.getLikes_total());
                        }

                    }
                });

                // The reverse of the unlike handler: it needs a login, sends setlike 1, sets
                // islike to 1 and adds one to the count, so 2 likes become 3.
                holder.viewGroup(R.id.unLike).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(TrStatic.iflogin(true)){
                            // 这里处理点赞业务逻辑
                            holder.viewGroup(R.id.unLike).setVisibility(View.GONE);
                            holder.viewGroup(R.id.liked).setVisibility(View.VISIBLE);
                            squarePostLike(model.getmId(), 1);
                            model.setIslike(1);
                            model.setLikes_total(model.getLikes_total()+1);
                            holder.text(R.id.likes_total, model.getLikes_total());
                        }
                    }
                });

                // Files a report with the post's mId, type 2 and code 1001, together with the
                // poster's uid.
                holder.viewGroup(R.id.report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrStatic.insertReport(activity, model.getmId(),2,1001, model.getUid());
                    }
                });
                ((MaterialIconView) holder.viewGroup(R.id.icon_more)).setIcon(MaterialDrawableBuilder.IconValue.ACCOUNT_CARD_DETAILS);
            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOpenAnimationEnable(false);

        // Refresh restarts paging from the current time. Load-more advances the page and moves the
        // cursor.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the cursor, page, refill counter and noMore before the request, so
                // getRemenTuijian treats the response as page 1 and replaces the list.
                lastCreateTime = System.currentTimeMillis();
                page = 1;
                refreshTime=0;
                noMore = false;
                getRemenTuijian();
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Runs as a task posted with no delay on the layout. It resets refreshTime so that
                // a new chain of automatic follow-up requests can start.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTime=0;
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page = page + 1;
                        // The cursor becomes the createTime of the last loaded item. With nothing
                        // loaded, it falls back to the current time.
                        if(collection == null||collection.size()==0){
                            lastCreateTime = System.currentTimeMillis();
                        }else{
                            lastCreateTime = collection.get(collection.size() - 1).getCreateTime();
                        }
                        getRemenTuijian();
                    }
                }, 0);
            }
        });
    }

    /**
     * Wires the two super-admin controls of one row: changing the poster's avatar and deleting the
     * post.
     */
    public void superAdminFun(SmartViewHolder holder,SquareBean model) {
        holder.viewGroup(R.id.changeUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrStatic.Dtoast("点击了");
                String api= TrStatic.API+"/randomAvatar";
                // Fetches random avatar candidates and, only for a type 2 response, shows them in
                // a popup list. Picking one sends changeAvatar for the post's uid, the APPCODE and
                // the chosen id.
                TrStatic.getWebData(TrStatic.getParams(api), new TrStatic.XCallBack() {
                    @Override
                    public void onSuccess(String result, int type) {
                        if(type==2){
                            ResultBean resultBean = ResultUtil.getDataList(result, SuperBean.class);
                            List<SuperBean> collections= resultBean.getDataList();
                            final ZhihuCommentPopup zhihuCommonPopup =
                                    new ZhihuCommentPopup(context);
                            zhihuCommonPopup.setCommonListener(new ZhihuCommentPopup.CommonListener() {
                                @Override
                                public void clickItem(SuperBean superBean, int position) {
                                    String name = superBean.getName();
                                    String api= TrStatic.API+"/changeAvatar";
                                    RequestParams params = TrStatic.getParams(api);
                                    params.addQueryStringParameter("queryUuid", model.getUid());
                                    params.addQueryStringParameter("queryApp", TrStatic.APPCODE);
                                    params.addQueryStringParameter("tdId", ""+superBean.getId());
                                    TrStatic.getWebData(params, new TrStatic.XCallBack() {
                                        @Override
                                        public void onSuccess(String result, int type) {
                                            TrStatic.Dtoast("更换成功");
                                            UserInfo resultBean = ResultUtil.getData(result, UserInfo.class).getData();

                                            // The server answers with the updated user. Every
                                            // loaded post by that uuid gets the new avatar and
                                            // nickname, and the adapter is refreshed once for each
                                            // match.
                                            for (int j = 0; j < collection.size(); j++) {
                                                if(collection.get(j).getUid().equals(resultBean.getUuid())){
                                                    collection.get(j).setAvatar(resultBean.getAvatar());
                                                    collection.get(j).setNickname(resultBean.getNickname());
                                                    mAdapter.refresh(collection);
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

                                        }
                                    });

                                }
                            });
                            zhihuCommonPopup.setSuperBeanList(collections);
                            zhihuCommonPopup.setTitle("请选择要更换的头像");
                            new XPopup.Builder(context)
                                    .asCustom(zhihuCommonPopup)
                                    .show();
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

                    }
                });
            }
        });

        holder.viewGroup(R.id.delSquare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrStatic.Dtoast("点击了");
                // A super admin first sees a left-aligned confirmation naming the poster and the
                // post text. Confirming deletes the post. Cancelling only schedules an empty task
                // 200 ms later.
                if(TrStatic.isSuperAdmin()){
                    ConfirmPopupView confirmPopupView = new XPopup.Builder(activity)
                            .asConfirm("温馨提醒", "确定删除\"" + model.getNickname() + "\"发布内容为\"" + model.getSummary() + "\"的圈子",
                            "取消", "确定",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    delSquare(model);
                                }
                            }, new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    x.task().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {

                                                }
                                            }, 200);
                                }
                            }, false);
                    confirmPopupView.getContentTextView().setGravity(Gravity.LEFT);
                    confirmPopupView.show();
                }else{
                    delSquare(model);
                }
            }
        });
    }

    /**
     * Replaces the parameters used by later fetches. Calling it before init makes the first load
     * use these parameters instead of the fragment's squareList parameters.
     */
    public void setParams(RequestParams params) {
        this.params=params;
    }

    /**
     * Counts the automatic follow-up requests in the current chain. Refresh and load-more reset it
     * to 0.
     */
    public int refreshTime=0;//刷新次数
    public int maxRefreshTime=5;
    /**
     * Fetches one page using page and lastCreateTime and merges it into collection. When a type 2
     * answer is short, it also chains requests for further pages.
     */
    public void getRemenTuijian(){
        if(params==null){
            params=lazyFragment.getDParams(TrStatic.API+"/squareList");
        }
        // Both paging keys are removed before being added again, so a reused params object carries
        // only the current values.
        params.removeParameter("lastCreateTime");
        params.removeParameter("page");
        params.addQueryStringParameter("lastCreateTime",""+lastCreateTime);
        params.addQueryStringParameter("page",""+page);


        if(page==1){
            loading.show();
        }
        // The page is captured because load-more or a follow-up request can change page before
        // this response arrives.
        int finalPage = page;
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean = ResultUtil.getDataList(result, SquareBean.class);
                Collection<SquareBean> dataList = resultBean.getDataList();
                // For any page after the first, a response of type 1 is dropped without touching
                // the list or the refresh layout.
                if (finalPage > 1 && type == 1) {
                    return;
                }
                if (finalPage == 1) {
                    loading.dismiss();
                }
                // typeCode -1 ends paging. On page 1 it empties the list and may show the empty
                // message. On every page it sets noMore and closes load-more with no more data.
                if (resultBean.getTypeCode() == -1) {
                    if(finalPage==1){
                        collection.clear();
                        mAdapter.refresh(collection);
                        loading.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if(type==2&&dataList.size()==0){
                            if(StringUtils.isNotEmpty(emptyMsg)){
                                TrStatic.toasty(emptyMsg);
                            }else{
                                TrStatic.toasty("还没有任何动态");
                            }
                        }
                    }
                    noMore = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                refreshLayout.setEnableLoadMore(true);
                //当返回的数据条数少于每页条数时，重新请求下一页的数据
                if (type == 2 && dataList.size() < 10 && resultBean.getTypeCode() != -1) {
                    // Runs 200 ms later and asks for the next page, using the response's
                    // createTime as the cursor. refreshTime counts these runs, so at most 5
                    // follow-ups go out per refresh or load-more. For example, if every answer
                    // holds 4 items, runs 1 to 5 each request a page and the sixth run stops.
                    x.task().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    refreshTime++;
                                    if(refreshTime<=5){
                                        page = page + 1;
                                        lastCreateTime = resultBean.getCreateTime();
                                        getRemenTuijian();
                                    }

                                }
                            }, 200);
                }
                // An answer with more than 10 items also closes the popup and both indicators at
                // this point.
                if (dataList.size() > 10) {
                    loading.dismiss();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                // On page 1 the empty message is shown for an empty type 2 answer. If a type 2
                // answer matches the current collection according to TrStatic.ObjectEqualsString,
                // only the adapter is refreshed. Otherwise the list is replaced.
                if (finalPage == 1) {
                    if(type==2&&dataList.size()==0){
                        if(StringUtils.isNotEmpty(emptyMsg)){
                            TrStatic.toasty(emptyMsg);
                        }else{
                            TrStatic.toasty("还没有任何动态");
                        }
                    }
                    if (type == 2 && TrStatic.ObjectEqualsString(collection, dataList)) {
                        Logger.d("数据相同哦");
                        mAdapter.refresh(collection);
                        loading.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        Logger.d("数据不同哦");
                        collection.clear();
                        collection.addAll(dataList);
                        mAdapter.refresh(collection);
                        loading.dismiss();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                } else {
                    // Later pages are appended to collection and also passed to mAdapter.loadMore.
                    collection.addAll(dataList);
                    mAdapter.loadMore(dataList);
                    loading.dismiss();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations only close the popup and the indicators. page and
                // lastCreateTime keep the values they had when the request was sent.
                loading.dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loading.dismiss();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends a like (setlike 1) or an unlike (setlike 0) for the given mId, with fun fixed at 2 and
     * discussType 1001. The response is not read; the calling click handler has already updated
     * the row and the model.
     */
    public void squarePostLike(String mId, int setlike) {
        String api=TrStatic.API+"/squarePostLike";
        RequestParams params = TrStatic.getParams(api);
        params.addQueryStringParameter("mId",""+mId);
        params.addQueryStringParameter("fun","2");
        params.addQueryStringParameter("setlike",""+setlike);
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

    public void Destroy() {
    }


    //超管删除圈子&admin删除自己圈子
    public void delSquare(SquareBean model) {
        // The regular delete endpoint is swapped for the super-admin endpoint when the current
        // user is a super admin. Either request carries the mId and this presenter's fun.
        String mId=model.getmId();
        String api=TrStatic.API+"/delSquare";
        RequestParams params = TrStatic.getParams(api);
        if(TrStatic.isSuperAdmin()){
            api=TrStatic.API+"/delSquareBySuperAdmin";
            params = TrStatic.getParams(api);
        }

        params.addQueryStringParameter("mId",""+mId);
        params.addQueryStringParameter("fun",""+fun);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // On success the model is removed from collection and the adapter is refreshed.
                // The error and cancel callbacks do nothing, so the row stays in the list.
                TrStatic.toasty("删除成功");
                collection.remove(model);
                mAdapter.refresh(collection);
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
}
