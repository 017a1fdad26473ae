/*
 * Shows a paged feed of posts for one queryCunId, together with a top carousel, a five-column
 * category grid and a publish menu. onCreateViewLazy reads the arguments, builds the views and
 * adapters, then loads page 1 through getRemenTuijian. Each load-more advances page, and
 * adapterList either replaces or extends collection, the list behind mAdapter. Every feed row
 * nests its own photo grid, opens a full-screen image viewer on tap, and flips its like state in
 * the UI at once while squarePostLike reports the change. getLunbo fills mTopicDataList for
 * VoiceStoryAdapter and messages mHandler to refresh the pager, and getCategroy fills the category
 * grid; both rely on onCreateViewLazy having created the handler, adapters and views first.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.allen.library.SuperTextView;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.UmengMsg;
import com.example.threelibrary.util.BigImageLoader;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.RelativeDateFormat;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.ScreenUtils;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.CustomViewPager;
import com.example.threelibrary.view.ViewPagerIndicator;
import com.example.threelibrary.weibopop.MoreWindow;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DongTaiDetailFragment extends DLazyFragment implements View.OnClickListener {


    private LinearLayout write;
    private RecyclerView categoryRecyclerView;
    private BaseRecyclerAdapter<SquareBean> mAdapter;
    /**
     * The same list object is handed to mAdapter. adapterList mutates it and then tells the
     * adapter to refresh, so the two must stay in step.
     */
    List<SquareBean> collection = new ArrayList<SquareBean>();
    List<LunBoItemBean> queryCategoryCollection = new ArrayList<LunBoItemBean>();
    private BaseRecyclerAdapter<LunBoItemBean> queryCategoryAdapter;
    /**
     * A 1-based feed page number. The load-more handler advances it before each request, and the
     * error callback of getRemenTuijian winds it back.
     */
    private int page = 1;
    private int CategoryId;
    private MoreWindow mMoreWindow;
    /**
     * Set to true once any page comes back with an empty list. Nothing in this class sets it back
     * to false, so from then on load-more only reports that there is no more data.
     */
    private boolean noMore = false;
    private ViewPagerIndicator mPagerindicator;
    private VoiceStoryAdapter mVoiceStoryAdapter;
    /**
     * Carousel items. getLunbo replaces the whole list, and VoiceStoryAdapter reads it for its
     * page count and for each page's image and click target.
     */
    private List<LunBoItemBean> mTopicDataList = new ArrayList<>();
    /**
     * Created in initHandler. A message with what == 1 makes it call notifyDataSetChanged on
     * mVoiceStoryAdapter.
     */
    private Handler mHandler;
    private RelativeLayout findTabTop;
    private CustomViewPager mViewPager;
    private ImageView findTopImage;
    private String tabName;
    private String name;


    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";//栏目名


    /**
     * Read from the fragment arguments in onCreateViewLazy. It is sent with every request and put
     * into each category item's bundle.
     */
    public String queryCunId;

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    public void doEvent(EventUtil event) {
        super.doEvent(event);
    }



    /*偏好设置*/
    protected static SharedPreferences sharedPreferences;
    /**
     * Both fields are static, so all instances share them. Each onCreateViewLazy reopens the
     * "user" preference file and replaces the pair.
     */
    protected static SharedPreferences.Editor editor;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // The flag is set before the base call, so any base logic in that call already sees it as
        // true.
        hasEvenBus=true;
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_cun_dongtai);

        // The handler has to exist before any getLunbo response arrives, since that response posts
        // to mHandler.
        initHandler();

        sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        write = (LinearLayout) findViewById(R.id.write);
        // This needs the content view set just above, because it looks up categoryRecyclerView by
        // id.
        initCategoryRecyclerView();

        write.setOnClickListener(this);

        // getArguments() must be non-null here and should carry queryCunId. A missing key leaves
        // the field null, and string concatenation then sends the text "null" in requests.
        queryCunId = getArguments().getString("queryCunId");
        String title = getArguments().getString("title");
        if(StringUtils.isNotEmpty(title)){
            try {
                findTextView(R.id.title).setText(title);
                // The second segment after "·" replaces the full title. For a title without "·",
                // index 1 throws, the empty catch swallows it, and the full title set on the line
                // above stays.
                findTextView(R.id.title).setText(title.split("·")[1]);
            }catch (Exception e){
            }
        }
        initLunboView();

        initMoreWindow();
        WrapRecyclerView recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a single span lays the posts out as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // One pool is shared by every row's nested photo grid, so photo cells can move between
        // rows. The cap of 100 is keyed by the layout id that the photo adapter's
        // getMyItemViewType returns.
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        recyclerView.setEmptyMsg("还没有发布任何动态哦");

        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<SquareBean>(collection) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_square;
            }
            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final SquareBean model, int position, int viewType) {
                // Holders are reused across posts, so every optional section is first reset to a
                // known visibility and then switched per post below.
                holder.viewGroup(R.id.category).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.album_detail).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.action).setVisibility(View.GONE);
                holder.viewGroup(R.id.cun_msg_wrap).setVisibility(View.GONE);


                if(StringUtils.isNotEmpty(model.getCunMsg())){
                    holder.viewGroup(R.id.cun_msg_wrap).setVisibility(View.VISIBLE);
                    holder.text(R.id.cun_msg,model.cunMsg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // These are the same "queryCunId" and "title" keys that
                            // onCreateViewLazy reads, passed to TrIntent.toFrameActivity with code
                            // 2012.
                            bundle.putString("queryCunId",model.getCunMId());
                            bundle.putString("title",model.getCunMsg());
                            TrIntent.toFrameActivity(2012,bundle);
                        }
                    });
                }

                // A row with no second category name hides the whole category block. Otherwise the
                // block shows that category's cover image and name.
                if(!StringUtils.isEmpty(model.getSecondCategoryName())) {

                    holder.setNormalImg(R.id.secondCategoryCoverImg, model.getSecondCategoryCoverImg(), getContext());

                    holder.text(R.id.secondCategoryName, model.getSecondCategoryName());
                }else{
                    holder.viewGroup(R.id.category).setVisibility(View.GONE);
                }

                /*九宫格图片显示*/
                WrapRecyclerView recyclerView = (WrapRecyclerView) holder.viewGroup(R.id.itemRecyclerView);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setRecycledViewPool(recycledViewPool);
                // A cache of 100 per nested grid, together with the shared pool, keeps photo cells
                // around while rows scroll.
                recyclerView.setItemViewCacheSize(100);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                List<Photo> photoList = new ArrayList<>();
                // sImages wins over photos. Each entry is wrapped in a new Photo, with its URL
                // passed through TrStatic.addQiniu.
                if(model.getSImages()!=null && model.getSImages().size()>0){

                    photoList = new ArrayList<>();

                    for (int i=0;i<model.getSImages().size();i++){
                        Photo photo = new Photo();
                        photo.setImgUrl(TrStatic.addQiniu(model.getSImages().get(i)));
                        photoList.add(photo);
                    }
                }
                // model.getPhotos() is used as it is only when sImages gave nothing, so a post
                // with both shows only the sImages set.
                if(photoList.size()==0) {
                    if (model.getPhotos() != null && model.getPhotos().size() > 0) {
                        /*九宫格显示图片，图片列表*/
                        photoList = model.getPhotos();
                    }
                }
                if (photoList!=null && photoList.size()>0){

                    // The column count follows the photo count: 1 photo gives 1 column, 2 or 4
                    // give 2 columns (4 shows as a 2×2 block), and any other count such as 3, 5 or
                    // 9 gives 3 columns.
                    int colmum =3;
                    if(photoList.size()==1){
                        colmum = 1;
                    }else{
                        if( photoList.size()==2 || photoList.size()==4){
                            colmum = 2;
                        }else{
                            colmum = 3;
                        }
                    }
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(colmum, StaggeredGridLayoutManager.VERTICAL));

                    // A new photo adapter is built only when the holder has none stored. Otherwise
                    // the stored adapter is refreshed with this post's list.
                    if(holder.baseRecyclerAdapter==null){

                        // This is captured for the click handlers, so the viewer pages through
                        // exactly the list this adapter was built with.
                        final List<Photo> finalPhotoList = photoList;
                        recyclerView.setAdapter(new BaseRecyclerAdapter<Photo>(photoList) {

                            @Override
                            protected int getMyItemViewType(Photo model) {
                                return R.layout.fragment_square_imageview;
                            }

                            @Override
                            protected void
                            onBindViewHolder(final SmartViewHolder holder, final Photo model, final int position, int viewType) {

                                // These photo cells are marked not recyclable, so RecyclerView
                                // does not return them to the shared pool.
                                holder.setIsRecyclable(false);
                                holder.setNormalImgWithORIGINAL(R.id.image, model.getImgUrl(), getContext(),true).setScaleType(ImageView.ScaleType.CENTER_CROP);

                                holder.viewGroup(R.id.image).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // A fresh viewer is built on every tap. It starts on the
                                        // tapped position, uses BigImageLoader for full-size
                                        // loading, and hides both the page indicator and the save
                                        // button.
                                        final CustomImageViewerPopup viewerPopup = new CustomImageViewerPopup(getContext());
                                        viewerPopup.setImage(finalPhotoList);
                                        viewerPopup.setSrcView(((ImageView) holder.viewGroup(R.id.image)), position);

                                        viewerPopup.setXPopupImageLoader(new BigImageLoader());
                                        viewerPopup.isShowIndicator(false);
                                        viewerPopup.isShowSaveButton(false);

                                        viewerPopup.setOnUpdateBackViewListener(new CustomImageViewerPopup.OnUpdateBackViewListener() {
                                            @Override
                                            public void updatePosition(ImageViewerPopupView popupView, int positon) {
                                            }

                                            @Override
                                            public void delPhoto(Photo photo, int position) {
                                            }
                                        });

                                        viewerPopup.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                                            @Override
                                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                                // When the viewer pages to another photo, the
                                                // thumbnail at that index in the grid becomes the
                                                // source view for the close animation. If this cell
                                                // is no longer attached, the row's grid is used
                                                // instead, and an empty photo list clears the source
                                                // view.
                                                RecyclerView parent = (RecyclerView) holder.itemView.getParent();
                                                if (parent == null) parent = recyclerView;
                                                if (finalPhotoList.size() == 0) {
                                                    popupView.updateSrcView(null);
                                                } else
                                                if (parent != null && parent.getChildCount() > 0) {
                                                    popupView.updateSrcView((ImageView) parent.getChildAt(position));
                                                    viewerPopup.updateData(popupView, position);
                                                }
                                            }
                                        });
                                        new XPopup.Builder(getContext())
                                                .asCustom(viewerPopup)
                                                .show();
                                    }
                                });
                            }
                        }.setOpenAnimationEnable(false).refresh());
                    }else{
                        holder.baseRecyclerAdapter.refresh(photoList);
                    }

                } else {
                    // A post with no photos drops the adapter, so a reused row does not keep the
                    // images of the post it showed before.
                    recyclerView.setAdapter(null);
                }

                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // SuperDetailActivity gets the post's numeric id and mId, together with a
                        // fixed fun value of 2.
                        bundle.putInt("id",model.getId());
                        bundle.putString("mId",model.getmId());
                        bundle.putInt("fun", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                if(StringUtils.isEmpty(model.getAvatar())){
                    // The default URL is written into the model itself, so later binds of the same
                    // post skip this check.
                    model.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                holder.setNormalImg(R.id.header,model.getAvatar(),getContext());
                holder.text(R.id.name,model.getNickname());

                // createTime is passed through as a string and then turned into relative text. If
                // RelativeDateFormat.format throws ParseException, the time view keeps whatever
                // text it already had.
                String time = TimeUtils.stampToDate(model.getCreateTime()+"");
                try {
                    holder.text(R.id.time, RelativeDateFormat.format(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // These four sections start visible, and then the stype branches below hide the
                // ones that do not apply.
                holder.viewGroup(R.id.video).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.content).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.img_wrap).setVisibility(View.VISIBLE);

                if(StringUtils.isEmpty(model.getSummary())){
                    holder.viewGroup(R.id.content).setVisibility(View.GONE);
                }else{
                    holder.text(R.id.content,model.getSummary());
                }

                // Type 1 shows the cover in the video view and hides the album and image areas.
                // Type 3 hides the zuopin and album areas. Type 4 hides zuopin and fills the album
                // link. Any other type hides the image, zuopin and album areas.
                if(model.getStype()==1){ //视屏动态展示
                    holder.setNormalImg(R.id.video,model.getCover(),getContext());
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.GONE);
                }else if(model.getStype()==3){
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                }else if(model.getStype()==4){
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    if(StringUtils.isNotEmpty(model.getAlbumMsg())){
                        ((SuperTextView)holder.viewGroup(R.id.album_msg)).setLeftString(model.getAlbumMsg());
                    }
                    // The listener is attached even when albumMsg is empty. It passes albumMId,
                    // fun and cunId to TrIntent.toFrameActivity with code 2010.
                    holder.viewGroup(R.id.album_msg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("albumMId",model.getAlbumMId());
                            bundle.putInt("fun",model.getAlbumFun());
                            bundle.putString("cunId",model.getAlbumCunId());
                            TrIntent.toFrameActivity(2010, bundle);
                        }
                    });
                } else{
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                }

                holder.text(R.id.discuss_total, model.getDiscuss_total());

                //点赞行为处理 同时刷新 数量
                holder.text(R.id.likes_total, model.getLikes_total());
                // An islike of 0 shows the unLike button, and any other value shows liked. Both
                // buttons share the one count view.
                if (model.getIslike() == 0) {
                    holder.viewGroup(R.id.liked).setVisibility(View.GONE);
                    holder.viewGroup(R.id.unLike).setVisibility(View.VISIBLE);
                } else {
                    holder.viewGroup(R.id.unLike).setVisibility(View.GONE);
                    holder.viewGroup(R.id.liked).setVisibility(View.VISIBLE);
                }

                holder.viewGroup(R.id.liked).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // TrStatic.iflogin(true) gates the action. When it passes, the UI, count
                        // and model are updated at once, without waiting for squarePostLike to
                        // answer.
                        if (TrStatic.iflogin(true)) {
                            holder.viewGroup(R.id.liked).setVisibility(View.GONE);
                            holder.viewGroup(R.id.unLike).setVisibility(View.VISIBLE);
                            squarePostLike(model.getmId(), 0);
                            // The decrement is clamped at zero: a total of 5 becomes 4, a total of
                            // 1 becomes 0, and a total of 0 stays 0 because -1 is not greater than
                            // 0.
                            model.setLikes_total((model.getLikes_total() - 1) > 0 ? model.getLikes_total() - 1 : 0);
                            model.setIslike(0);
                            holder.text(R.id.likes_total, model.getLikes_total());
                        }
                    }
                });

                holder.viewGroup(R.id.unLike).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (TrStatic.iflogin(true)) {
                            holder.viewGroup(R.id.unLike).setVisibility(View.GONE);
                            holder.viewGroup(R.id.liked).setVisibility(View.VISIBLE);
                            squarePostLike(model.getmId(), 1);
                            // Liking adds one with no upper bound and sets islike to 1, so the
                            // next bind shows the liked state.
                            model.setLikes_total(model.getLikes_total() + 1);
                            model.setIslike(1);
                            holder.text(R.id.likes_total, model.getLikes_total());
                        }
                    }
                });

            }
        });

        RefreshLayout refreshLayout = ((RefreshLayout) findViewById(R.id.refreshLayout));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A zero delay runs the body on the layout's next message-loop pass instead of
                // inside the listener callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(noMore){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // page is advanced before the request, and finishLoadMore is called right
                        // after the request is issued, not after its response arrives.
                        page+=1;
                        getRemenTuijian(page);
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });


        // This first load uses page 1, so adapterList replaces the collection.
        getRemenTuijian(page);
    }

    public void ceshi(){
        TrStatic.Dtoast("测试");
    }


    private Button read;
    private Button ceshi;
    private TextView textView;
    private ProgressBar progressBar;




    public void initLunboView() {
        // 高度为宽的 28/75
        int width = ScreenUtils.getScreenWidth();
        // The multiplication and division run on ints before widening to float, so the value is
        // truncated. For example, a width of 1080 gives 30240 / 75 = 403, not 403.2.
        float height = (28 * width) / 75;
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(width, (int) height);

        findTabTop = (RelativeLayout) findViewById(R.id.new_find_top_lay);
        findTabTop.setLayoutParams(layoutParams);

        findTopImage = (ImageView) findViewById(R.id.newfind_top_image);

        //ViewPagerIndicator
        mPagerindicator = (ViewPagerIndicator) findViewById(R.id.newfragment_main_viewpager_indicator);

        //ViewPager
        mViewPager = (CustomViewPager) findViewById(R.id.newfragment_main_pager);

        //ViewPagerAdapter
        mVoiceStoryAdapter = new VoiceStoryAdapter();
    }


    /**
     * setlike is 1 to like and 0 to unlike. Each request also carries mId, a fixed fun of 2 and
     * queryCunId.
     */
    public void squarePostLike(String mId, int setlike) {
        RequestParams params = TrStatic.getParams(Static.API + "/squarePostLike");
        params.addQueryStringParameter("mId", "" + mId);
        params.addQueryStringParameter("fun", "2");
        params.addQueryStringParameter("setlike", "" + setlike);
        params.addQueryStringParameter("queryCunId", "" + queryCunId);

        // Every callback is empty, so the like count shown is the local optimistic value whatever
        // the server answers.
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    public void initCategoryRecyclerView() {

        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Five equal columns, one category per cell.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        categoryRecyclerView.setAdapter(queryCategoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(queryCategoryCollection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.category_remen;
            }

            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final LunBoItemBean model, int position, int viewType) {
                holder.text(R.id.remen_title, model.getTitle());
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.category_img, model.getCoverImg(), getContext());
                }
                // A new bundle is built on each bind, so it always carries the current queryCunId
                // to TrStatic.MixFunWithBundle.
                Bundle bundle = new Bundle();
                bundle.putString("queryCunId", queryCunId);
                TrStatic.MixFunWithBundle(holder, model, bundle);
            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // This removes pending what == 1 messages from handler, not from mHandler, once the view
        // is torn down.
        handler.removeMessages(1);
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
    }


    public void showMoreWindow(View view) {
        if (mMoreWindow != null) {
            // The window is created in initMoreWindow, and the 100 is passed straight to
            // MoreWindow.showMoreWindow.
            mMoreWindow.showMoreWindow(view, 100);
        }
    }

    public void initMoreWindow() {
        mMoreWindow = new MoreWindow(getActivity());
        mMoreWindow.init(new MoreWindow.PublishCallback() {
            @Override
            public void publishMenuClick(int id) {
                switch (id) {
                    case R.id.publish_circle_btn_lay:
                        if (getActivity() == null) {
                            return;
                        }
                        break;

                    case R.id.publish_food_btn_lay:
                        // Only publish_food_btn_lay starts an activity. publish_circle_btn_lay
                        // just returns when the activity is gone and otherwise does nothing.
                        startActivity(new Intent(getActivity(), PublichCircleActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * Requests one page of squareList for queryCunId. The page parameter is final, so callbacks
     * can compare it with the field, which may have moved on since.
     */
    public void getRemenTuijian(final int page) {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/squareList");
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("queryCunId", "" + queryCunId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // A result with type 1 is applied only for page 1. Any other type is applied for
                // every page.
                if (type == 1) {

                    if (page == 1) {
                        adapterList(result, type);
                    }

                } else {
                    adapterList(result, type);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The field is rolled back only if it still equals the failed page and that page
                // is past the first. For example, a failed page 3 sets page back to 2, so the next
                // load-more asks for 3 again.
                if (page > 1 && DongTaiDetailFragment.this.page == page) {
                    DongTaiDetailFragment.this.page -= 1;
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Parses the result as a SquareBean list. Note that it branches on the page field, not on the
     * page the response was requested for.
     */
    public void adapterList(String result, int type) {
        List<SquareBean> lists = ResultUtil.getDataList(result, SquareBean.class).getDataList();
        // An empty page marks the end of the feed, but its empty list is still merged in below.
        if(lists.size()==0){
            noMore = true;
        }
        if (page == 1) {
            // Page 1 replaces the list contents, which a refresh then redraws in full.
            collection.clear();
            collection.addAll(lists);
            mAdapter.refresh(collection);
            int size = lists.size();
        } else {
            collection.addAll(lists);
            // Later pages append to the backing list, and only the new items are passed to
            // loadMore.
            mAdapter.loadMore(lists);
        }
    }


    /*轮播图数据*/
    public void getLunbo() {
        // Unlike the feed request, this path is not prefixed with an API base before being handed
        // to TrStatic.getParams.
        RequestParams params = TrStatic.getParams("/lunboListWithAd");
        params.addQueryStringParameter("queryCunId", "" + queryCunId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean = ResultUtil.getDataList(result, LunBoItemBean.class);
                // The adapter swap and the indicator binding are posted through x.task(), and the
                // new list is taken from resultBean when the runnable runs.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        mTopicDataList = resultBean.getDataList();
                        mViewPager.setAdapter(mVoiceStoryAdapter);
                        mPagerindicator.setViewPager(mViewPager);
                    }
                });

                // The what == 1 message makes mHandler call notifyDataSetChanged on
                // mVoiceStoryAdapter.
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void getCategroy() {
        RequestParams params = TrStatic.getParams("/getCunDetailCategory");
        params.addQueryStringParameter("queryCunId", "" + queryCunId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // The category list is cleared and refilled with the new items, and then
                // queryCategoryAdapter is refreshed with the same list object.
                List<LunBoItemBean> lists = ResultUtil.getDataList(result, LunBoItemBean.class).getDataList();
                queryCategoryCollection.clear();
                queryCategoryCollection.addAll(lists);
                queryCategoryAdapter.refresh(queryCategoryCollection);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
     * This handler only toggles textView and progressBar. onDestroyViewLazy removes its what == 1
     * messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * The pager adapter for the carousel. It creates one image page per entry of mTopicDataList,
     * reading the outer list directly, and has no data of its own.
     */
    class VoiceStoryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mTopicDataList == null ? 0 : mTopicDataList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes ViewPager destroy and rebuild all pages
            // on each notifyDataSetChanged, so a new mTopicDataList is always shown.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = null;
            String textFlag = mTopicDataList.get(position).getTitle() == null ? "" : mTopicDataList.get(position).getTitle();
            /*图片*/
            view = inflater.inflate(R.layout.item_find_top_pager, null);
            // The URL is read only when position is inside the list. A null URL or the literal
            // text "null" (in any case) becomes empty, which is then passed to
            // Static.setImageViewByUrl.
            String imgUrl = position < mTopicDataList.size() ? mTopicDataList.get(position).getCoverImg() : "";

            /*默认的、不显示*/
            if (imgUrl == null || imgUrl.equalsIgnoreCase("null")) {
                imgUrl = "";
            }

            /*轮播图的设置、宽高比例、Tiem*/
            int width = ScreenUtils.getScreenWidth();
            // Uses the same 28/75 width-to-height ratio as the carousel container in
            // initLunboView, so each page fills that container.
            float height = (28 * width) / 75;

            ImageView topImage = (ImageView) view.findViewById(R.id.item_find_top_image);
            int temp = position;
            int index = temp % 5;
            Static.setImageViewByUrl(topImage, imgUrl);
            topImage.setLayoutParams(new LinearLayout.LayoutParams(width, (int) height));
            topImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The list is checked again at tap time because mTopicDataList may have been
                    // replaced since this page was built.
                    if (position < mTopicDataList.size()) {
                        LunBoItemBean light = mTopicDataList.get(position);
                        // A "video" item parses resultJson as a RemenBean and opens it with
                        // TrIntent.toVideo.
                        if (light.getContentType().equals("video")) {
                            TrIntent.toVideo(ResultUtil.getData(light.getResultJson(), RemenBean.class).getData());
                        }

                        // An "other" item parses bundleExtra as a UmengMsg, loads the activity
                        // class by its name, and copies the bundle map into the intent extras.
                        if (light.getContentType().equals("other")) {
                            String specialData = light.getBundleExtra();
                            try{
                                ResultBean bean = ResultUtil.getData(specialData, UmengMsg.class);
                                Intent intent = new Intent(getContext(), Class.forName(((UmengMsg) bean.getData()).getActivity()));
                                Bundle bundle = new Bundle();
                                for (Map.Entry<String, String> stringStringEntry : ((UmengMsg) bean.getData()).getBundle().entrySet()) {
                                    // A key containing "_int" becomes an int extra with "_int"
                                    // removed. For example, "id_int" with value "42" becomes
                                    // putInt("id", 42), and every other key stays a string extra.
                                    if (String.valueOf(stringStringEntry.getKey()).indexOf("_int") > -1) {
                                        bundle.putInt(String.valueOf(stringStringEntry.getKey()).replace("_int", ""), Integer.parseInt(stringStringEntry.getValue()));
                                    } else {
                                        bundle.putString(String.valueOf(stringStringEntry.getKey()), stringStringEntry.getValue());
                                    }
                                }
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            }catch (Exception e){
                                // A bad class name, a bad number or malformed data is logged, and
                                // no activity is started.
                                Logger.d(e);
                            }
                        }
                    }
                }
            });
            // The page is added to the container and returned as its own key, which matches the
            // identity check in isViewFromObject.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public void initHandler() {
        // Created when this method runs, so the handler is bound to the looper of the calling
        // thread, here the one running onCreateViewLazy.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        mVoiceStoryAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }
}
