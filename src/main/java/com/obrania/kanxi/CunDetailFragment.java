/*
 * Builds a detail screen for the item whose key is queryCunId. The screen has a banner pager at
 * the top, a four-column category grid and a paged feed of posts. onCreateViewLazy wires up the
 * views and then sends three requests (banner, categories and the first feed page), each carrying
 * queryCunId. Their callbacks fill the shared lists mTopicDataList, queryCategoryCollection and
 * collection, and refresh the matching adapters. Feed paging relies on the page and noMore fields:
 * load-more raises page, adapterList replaces or appends according to page, and a failed request
 * lowers page again. For the banner, the callback posts the list swap through x.task() and then
 * sends a what=1 message to mHandler, which redraws the pager.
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
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A lazy fragment that also handles clicks on the write view itself. onCreateViewLazy is its entry
 * point, and everything else is called from there or from the callbacks it installs.
 */
public class CunDetailFragment extends DLazyFragment implements View.OnClickListener {

    public final static String INTENT_INT_POSITION = "intent_int_position";
    public final static String INTENT_STRING_TABNAME = "intent_String_tabName";
    /**
     * These are static, so every instance shares them, and each onCreateViewLazy reassigns them to
     * the "user" preferences.
     */
    protected static SharedPreferences sharedPreferences;
    protected static SharedPreferences.Editor editor;
    /**
     * Backs the feed adapter. adapterList clears it for page 1 and appends to it for later pages.
     */
    List<SquareBean> collection = new ArrayList<>();
    /**
     * Backs the category grid. getCategroy replaces its contents on each successful response.
     */
    List<LunBoItemBean> queryCategoryCollection = new ArrayList<>();
    public WrapRecyclerView recyclerView;
    private VoiceStoryAdapter mVoiceStoryAdapter;
    private CustomViewPager mViewPager;
    private ViewPagerIndicator mPagerindicator;
    /**
     * Read by VoiceStoryAdapter for its page count and items. getLunbo swaps in a whole new list
     * rather than changing this one.
     */
    private List<LunBoItemBean> mTopicDataList = new ArrayList<>();
    /**
     * Created in initHandler. A what=1 message makes it call notifyDataSetChanged on the banner
     * adapter.
     */
    private Handler mHandler;
    private ImageView findTopImage;
    private BaseRecyclerAdapter<LunBoItemBean> queryCategoryAdapter;


    private Button read, ceshi;
    private MoreWindow mMoreWindow;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Its handleMessage ignores msg.what, so any message it receives switches textView to visible
     * and hides progressBar.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //加载完成后，显示数据，并隐藏progressBar
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    private RecyclerView categoryRecyclerView;
    private int CategoryId;
    private String name;
    private LinearLayout write;
    private RelativeLayout findTabTop;
    /**
     * Returns the placeholder view shown before the lazy content is created. It is inflated with
     * attachToRoot false, so it is returned without being added to container.
     */
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    /**
     * Read from the arguments in onCreateViewLazy. Every request sends it, the category items
     * receive it, and the publish screen gets it as fromCunId.
     */
    public String queryCunId;

    @Override
    public void doEvent(EventUtil eventUtil) {
        super.doEvent(eventUtil);
    }

    /**
     * The order of steps matters here. The content view must be set before any findViewById call,
     * and initHandler, initCategoryRecyclerView and initLunboView must all run before the requests
     * at the end, because their callbacks use mHandler, queryCategoryAdapter, mViewPager and
     * mVoiceStoryAdapter.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        hasEvenBus = true;
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_cun_detail);
        // getLunbo's success callback sends to mHandler, so the handler must already exist when
        // that request is sent.
        initHandler();

        sharedPreferences = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        write = (LinearLayout) findViewById(R.id.write);
        initCategoryRecyclerView();
        write.setOnClickListener(this);

        // If the arguments hold no value under "queryCunId", getString returns queryCunMId
        // instead. getArguments() must not be null here.
        queryCunId = getArguments().getString("queryCunId", queryCunMId);
        String title = getArguments().getString("title");
        if (StringUtils.isNotEmpty(title)) {
            try {
                // The full title is set first and then replaced by the part after "·". For "A·B"
                // the screen shows "B". For "AB" there is no "·", so split returns one element,
                // index 1 throws, the catch swallows it, and "AB" stays.
                findTextView(R.id.title).setText(title);
                findTextView(R.id.title).setText(title.split("·")[1]);

            } catch (Exception e) {

            }

        }

        initLunboView();

        initMoreWindow();

        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a single span works as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // One pool is shared by every post's inner image grid. It holds up to 100 spare views
        // keyed by R.layout.fragment_square_imageview, which is the same id the inner adapter
        // returns from getMyItemViewType.
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<SquareBean>(collection) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_square;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SquareBean model, int position, int realPosition) {

                holder.viewGroup(R.id.category).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.album_detail).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.action).setVisibility(View.GONE);
                holder.viewGroup(R.id.cun_msg_wrap).setVisibility(View.GONE);
                // Tapping the message opens frame screen 2012 with "queryCunId" and "title", the
                // same argument keys this fragment reads in onCreateViewLazy.
                if (StringUtils.isNotEmpty(model.getCunMsg())) {

                    holder.viewGroup(R.id.cun_msg_wrap).setVisibility(View.VISIBLE);
                    holder.text(R.id.cun_msg, model.cunMsg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("queryCunId", model.getCunMId());
                            bundle.putString("title", model.getCunMsg());
                            TrIntent.toFrameActivity(2012, bundle);
                        }
                    });

                }

                // Without a second-level category name, the whole category row is hidden and its
                // image and text are left unbound.
                if (!StringUtils.isEmpty(model.getSecondCategoryName())) {
                    holder.setNormalImg(R.id.secondCategoryCoverImg, model.getSecondCategoryCoverImg(), getContext());
                    holder.text(R.id.secondCategoryName, model.getSecondCategoryName());
                } else {
                    holder.viewGroup(R.id.category).setVisibility(View.GONE);
                }



                //缩略图九宫格
                WrapRecyclerView itemRecyclerView = (WrapRecyclerView) holder.viewGroup(R.id.itemRecyclerView);
                // Nested scrolling is off so the inner grid moves with the outer feed instead of
                // scrolling on its own.
                itemRecyclerView.setNestedScrollingEnabled(false);
                itemRecyclerView.setRecycledViewPool(viewPool);
                itemRecyclerView.setItemViewCacheSize(100);

                itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // Picks the photos to show. sImages wins, and each URL in it is passed through
                // TrStatic.addQiniu. model.getPhotos() is used only when sImages produced nothing.
                List<Photo> finalPhotoList = new ArrayList();
                if (model.getSImages() != null && model.getSImages().size() > 0) {
                    finalPhotoList = new ArrayList();
                    for (int i = 0; i < model.getSImages().size(); i++) {
                        Photo photo = new Photo();
                        photo.setImgUrl(TrStatic.addQiniu(model.getSImages().get(i)));
                        finalPhotoList.add(photo);
                    }

                }
                //没有sImages时使用photos
                if (finalPhotoList.size() == 0 && model.getPhotos() != null && model.getPhotos().size() > 0) {
                    finalPhotoList = model.getPhotos();
                }
                if (finalPhotoList != null && finalPhotoList.size() > 0) {
                    // Sets the column count. 1 photo gives 1 column, 2 or 4 photos give 2 columns
                    // (so 4 form a 2×2 block), and any other count gives 3. For example, 5 photos
                    // fill one row of 3 and a second row of 2.
                    int size = finalPhotoList.size() == 1 ? 1 : ((finalPhotoList.size() == 2 || finalPhotoList.size() == 4) ? 2 : 3);
                    itemRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(size, StaggeredGridLayoutManager.VERTICAL));

                    // When the holder already carries an adapter, it is refreshed with the new
                    // list. Otherwise a new image adapter is built around this post's photos.
                    if (holder.baseRecyclerAdapter == null) {
                        // finalPhotoList is reassigned above, so the anonymous classes below can't
                        // capture it. This effectively final copy is what they capture instead.
                        List<Photo> finalPhotoList1 = finalPhotoList;
                        itemRecyclerView.setAdapter(new BaseRecyclerAdapter<Photo>(finalPhotoList1) {
                            @Override
                            protected int getMyItemViewType(Photo model) {
                                return R.layout.fragment_square_imageview;
                            }

                            @Override
                            protected void onBindViewHolder(SmartViewHolder holder, Photo model1, int position, int realPosition) {
                                // Holders of this inner grid are marked not recyclable, so their
                                // image views are not handed back to the shared pool.
                                holder.setIsRecyclable(false);
                                ImageView holderImage = holder.setNormalImgWithORIGINAL(R.id.image, model1.getImgUrl(), getContext(), true);
                                holderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.viewGroup(R.id.image).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //点击大图查看
                                        CustomImageViewerPopup popupView1 =
                                                new CustomImageViewerPopup(getContext());
                                        // The viewer gets the post's whole photo list plus the
                                        // tapped thumbnail and its position, so it opens on that
                                        // image.
                                        popupView1.setImage(finalPhotoList1);
                                        popupView1.setSrcView((ImageView) holder.viewGroup(R.id.image), position);
                                        popupView1.setXPopupImageLoader(new BigImageLoader());
                                        //是否显示图片下标
                                        popupView1.isShowIndicator(false);
                                        //不显示保存按钮
                                        popupView1.isShowSaveButton(false);

                                        // Both callbacks are left empty, so paging or deleting in
                                        // the viewer changes nothing in this list.
                                        popupView1.setOnUpdateBackViewListener(new CustomImageViewerPopup.OnUpdateBackViewListener() {
                                            @Override
                                            public void updatePosition(ImageViewerPopupView popupView, int positon) {

                                            }

                                            @Override
                                            public void delPhoto(Photo model, int position) {

                                            }
                                        });

                                        popupView1.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                                            @Override
                                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                                // Runs when the viewer moves to another image. It
                                                // points the viewer's source view at the thumbnail
                                                // for the new position. The grid that holds this
                                                // holder is used, or itemRecyclerView when the
                                                // holder is detached. An empty list gives a null
                                                // source view, and a grid with no children is left
                                                // alone.
                                                RecyclerView parent = (RecyclerView) holder.itemView.getParent();
                                                if (parent == null) {
                                                    parent = itemRecyclerView;
                                                }
                                                if (finalPhotoList1.size() == 0) {
                                                    popupView.updateSrcView(null);
                                                } else if (parent != null && parent.getChildCount() > 0) {
                                                    popupView.updateSrcView((ImageView) parent.getChildAt(position));
                                                    popupView1.updateData(popupView, position);
                                                }
                                            }
                                        });

                                        new XPopup.Builder(getContext()).asCustom(popupView1).show();
                                    }
                                });
                            }
                        }.setOpenAnimationEnable(false).refresh());
                    } else
                        holder.baseRecyclerAdapter.refresh(finalPhotoList);
                } else {
                    // A post with no photos clears the adapter, so a reused holder shows no images
                    // from an earlier post.
                    itemRecyclerView.setAdapter(null);
                }


                // Tapping the card opens SuperDetailActivity with the post's id and mId and fun 2.
                // squarePostLike sends the same fun value.
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(getContext(), SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", model.getId());
                        bundle.putString("mId", model.getmId());
                        bundle.putInt("fun", 2);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                //头像
                if (StringUtils.isEmpty(model.getAvatar())) {
                    model.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                holder.setNormalImg(R.id.header, model.getAvatar(), getContext());
                holder.text(R.id.name, model.getNickname());
                // createTime is turned into a date string, then into relative wording. If parsing
                // fails, only the stack trace is printed and the time view keeps whatever text it
                // already had.
                String time = TimeUtils.stampToDate(model.getCreateTime() + "");

                try {
                    holder.text(R.id.time, RelativeDateFormat.format(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //清空相关View 后面会按逻辑显示
                holder.viewGroup(R.id.video).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.content).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.img_wrap).setVisibility(View.VISIBLE);
                //内容
                if (StringUtils.isEmpty(model.getSummary())) {
                    holder.viewGroup(R.id.content).setVisibility(View.GONE);
                } else {
                    holder.text(R.id.content, model.getSummary());
                }

                //处理视频
                if (model.getStype() == 1) {
                    holder.setNormalImg(R.id.video, model.getCover(), getContext());
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.GONE);
                } else if (model.getStype() == 3) {
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                } else if (model.getStype() == 4) {
                    //分享专辑
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    // The album text is only set when it is non-empty. The click handler below is
                    // attached either way.
                    if (StringUtils.isNotEmpty(model.getAlbumMsg()))
                        ((SuperTextView) holder.viewGroup(R.id.album_msg)).setLeftString(model.getAlbumMsg());
                    holder.viewGroup(R.id.album_msg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("albumMId", model.getAlbumMId());
                            bundle.putInt("fun", model.getAlbumFun());
                            bundle.putString("cunId", model.getAlbumCunId());
                            // Frame screen 2010 receives the album's mId, its fun value and its
                            // cunId.
                            TrIntent.toFrameActivity(2010, bundle);
                        }
                    });

                } else {
                    //隐藏视频和文章
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                }


                holder.text(R.id.discuss_total, model.getDiscuss_total());
                holder.text(R.id.likes_total, model.getLikes_total());
                // Any islike value other than 0 counts as liked.
                if (model.getIslike() == 0) {
                    holder.viewGroup(R.id.liked).setVisibility(View.GONE);
                    holder.viewGroup(R.id.unLike).setVisibility(View.VISIBLE);
                } else {
                    holder.viewGroup(R.id.unLike).setVisibility(View.GONE);
                    holder.viewGroup(R.id.liked).setVisibility(View.VISIBLE);
                }

                holder.viewGroup(R.id.liked).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap acts only when TrStatic.iflogin(true) returns true. It then
                        // swaps the buttons and sends setlike 0.
                        if (TrStatic.iflogin(true)) {
                            holder.viewGroup(R.id.liked).setVisibility(View.GONE);
                            holder.viewGroup(R.id.unLike).setVisibility(View.VISIBLE);
                            squarePostLike(model.getmId(), 0);
                            // The count changes on screen before the request returns, and the
                            // model's total and like state change with it, clamped at 0. A total
                            // of 1 shows 0, and a total of 0 still shows 0.
                            model.setLikes_total(model.getLikes_total() - 1 > 0 ? model.getLikes_total() - 1 : 0);
                            model.setIslike(0);
                            holder.text(R.id.likes_total, model.getLikes_total());
                        }
                    }
                });
                holder.viewGroup(R.id.unLike).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the mirror of the liked handler. It sends setlike 1 and adds one
                        // to the total.
                        if (TrStatic.iflogin(true)) {
                            holder.viewGroup(R.id.unLike).setVisibility(View.GONE);
                            holder.viewGroup(R.id.liked).setVisibility(View.VISIBLE);
                            squarePostLike(model.getmId(), 1);
                            // The model is updated as well, so a rebind shows the same values.
                            model.setLikes_total(model.getLikes_total() + 1);
                            model.setIslike(1);
                            holder.text(R.id.likes_total, model.getLikes_total());
                        }
                    }
                });
            }
        });

        // Only load-more is wired here. Page 1 is loaded once, at the end of onCreateViewLazy.
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A delay of 0 still defers the work to a later pass of the main message loop
                // instead of running it inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once the footer is marked as having no more data, no further page is
                        // requested.
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        // page is raised before the request goes out. getRemenTuijian's onError
                        // lowers it again if that page fails.
                        page++;
                        getRemenTuijian(page);
                        // The footer is finished as soon as the request is sent, not when the
                        // response arrives.
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });
        // These three requests are independent, and their callbacks may arrive in any order.
        getLunbo();
        getRemenTuijian(page);
        getCategroy();


    }

    private String tabName;

    public void ceshi() {
        TrStatic.Dtoast("测试");

    }

    /**
     * Added as a header when the first feed page comes back empty. adapterList removes it at the
     * start of each call.
     */
    public TextView EmptyView = null;

    /**
     * Sizes the banner area to the screen width, with a height of 28/75 of that width. For
     * example, 750 px wide gives 280 px, and 1080 px gives 403.2, which becomes 403.
     */
    public void initLunboView() {

        int widthScreen = ScreenUtils.getScreenWidth();
        float width = (float) widthScreen * 28 / 75;

        CollapsingToolbarLayout.LayoutParams ctParam = new CollapsingToolbarLayout.LayoutParams(widthScreen, (int) width);
        findTabTop = (RelativeLayout) findViewById(R.id.new_find_top_lay);
        findTabTop.setLayoutParams(ctParam);
        findTopImage = (ImageView) findViewById(R.id.newfind_top_image);


        mPagerindicator = (ViewPagerIndicator) findViewById(R.id.newfragment_main_viewpager_indicator);
        mViewPager = (CustomViewPager) findViewById(R.id.newfragment_main_pager);
        // The adapter is created here but attached to mViewPager only once getLunbo's response
        // arrives.
        mVoiceStoryAdapter = new VoiceStoryAdapter();


    }


    /**
     * Sends a like or unlike for post mId. Callers pass setlike 1 to like and 0 to unlike. Every
     * callback is empty, so the screen and the model keep the change the click handlers already
     * made, whatever the server answers.
     */
    public void squarePostLike(String mId, int setlike) {
        RequestParams params = TrStatic.getParams(Static.API + "/squarePostLike");
        params.addQueryStringParameter("mId", "" + mId);
        params.addQueryStringParameter("fun", "2");
        params.addQueryStringParameter("setlike", "" + setlike);
        params.addQueryStringParameter("queryCunId", "" + queryCunId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int action) {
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
     * A four-column grid of categories. Each cell binds the title, binds the image only when
     * coverImg is non-null, and then hands the holder, the item and a bundle carrying queryCunId
     * to TrStatic.MixFunWithBundle.
     */
    public void initCategoryRecyclerView() {
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        categoryRecyclerView.setAdapter(queryCategoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(queryCategoryCollection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.category_remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model, int position, int realPosition) {
                holder.text(R.id.remen_title, model.getTitle());

                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.category_img, model.getCoverImg(), getContext());
                }


                Bundle bundle = new Bundle();
                bundle.putString("queryCunId", queryCunId);
                TrStatic.MixFunWithBundle(holder, model, bundle);
            }
        });
    }

    /**
     * Drops any pending what=1 messages from handler when the view is torn down.
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        handler.removeMessages(1);

    }


    /**
     * Only R.id.write is handled. Because of &&, the login check runs only for that view. The
     * title passed along is the text currently shown, which may be the part after "·".
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        // 发动态: the publish screen with this village chosen, as HomeActivity's 发布 opens it.
        if (id == R.id.write && TrStatic.iflogin(true)) {
            Bundle bundle = new Bundle();
            bundle.putString("fromCunId", queryCunId);
            bundle.putString("title", findTextView(R.id.title).getText().toString());
            bundle.putBoolean("needSelectTag", true);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), PublichCunCircleActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Does nothing until initMoreWindow has run.
     */
    public void showMoreWindow(View view) {
        if (mMoreWindow != null) {
            mMoreWindow.showMoreWindow(view, 100);
        }
    }

    /**
     * The window is built with the activity. A menu click starts PublichCircleActivity only when
     * which is publish_food_btn_lay, and every other id is ignored.
     */
    public void initMoreWindow() {
        mMoreWindow = new MoreWindow(getActivity());
        mMoreWindow.init(new MoreWindow.PublishCallback() {

            @Override
            public void publishMenuClick(int which) {
                if (which != R.id.publish_circle_btn_lay && which == R.id.publish_food_btn_lay) {
                    startActivity(new Intent(getActivity(), PublichCircleActivity.class));
                }
            }

        });
    }


    private BaseRecyclerAdapter<SquareBean> mAdapter;

    /**
     * The feed page counter starts at 1. Load-more raises it, and getRemenTuijian's error path
     * lowers it.
     */
    private int page = 1;
    /**
     * Set once any page comes back empty. Nothing shown here sets it back to false, so after that,
     * load-more only marks the footer as having no more data.
     */
    private boolean noMore = false;

    /**
     * The page parameter shadows the field. It is sent to the server and used in the callbacks.
     * adapterList, however, decides between replacing and appending by reading the field.
     */
    public void getRemenTuijian(final int page) {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/squareList");
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("queryCunId", "" + queryCunId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int action) {
                // An action value of 1 is applied only to the first page. Every other action value
                // is always passed on to adapterList.
                if (action == 1) {
                    if (page == 1)
                        adapterList(result, action);
                } else {
                    adapterList(result, action);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Lowers page only if the field still equals the page that failed, so a later
                // load-more is not undone, and page never drops below 1. For example, if page 3
                // fails while the field is 3, the field becomes 2, and the next load-more asks for
                // page 3 again.
                if (page > 1 && CunDetailFragment.this.page == page) {
                    CunDetailFragment.this.page -= 1;
                }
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
     * Parses one page of posts. Page 1 replaces the list and any other page is appended. An empty
     * page always sets noMore, but the empty-state header is added only when action is 2, page is
     * 1 and the list is empty.
     */
    public void adapterList(String result, int action) {
        ResultBean resultBean = ResultUtil.getDataList(result, SquareBean.class);
        List<SquareBean> dataList = resultBean.getDataList();

        recyclerView.removeHeaderView(EmptyView);
        if (action == 2 && page == 1 && dataList.size() == 0) {
            EmptyView = TrStatic.getEmptyTextView(thisActivity, "暂时没有动态哦");
            //添加空布局
            recyclerView.addHeaderView(EmptyView);
        }
        if (dataList.size() == 0) {
            noMore = true;
        }

        if (page == 1) {
            // The list is cleared and refilled in place, and then the adapter is refreshed with
            // that same list.
            collection.clear();
            collection.addAll(dataList);
            mAdapter.refresh(collection);
        } else {
            collection.addAll(dataList);
            // Only the new items are given to loadMore, because collection already holds the
            // earlier pages.
            mAdapter.loadMore(dataList);
        }
    }

    /**
     * Parses the banner list in the network callback. The posted task swaps in the list and
     * attaches the adapter and indicator. The what=1 message to mHandler then asks the adapter to
     * rebuild its pages.
     */
    public void getLunbo() {
        RequestParams params = TrStatic.getParams("/lunboListWithAd");
        params.addQueryStringParameter("queryCunId", "" + queryCunId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int action) {

                final ResultBean resultBean = ResultUtil.getDataList(result, LunBoItemBean.class);
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        mTopicDataList = resultBean.getDataList();
                        mViewPager.setAdapter(mVoiceStoryAdapter);
                        mPagerindicator.setViewPager(mViewPager);
                    }
                });
                Message msg = Message.obtain();
                msg.what = 1;
                mHandler.sendMessage(msg);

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
     * Replaces the category list with the server's list and redraws the four-column grid. Errors
     * leave the old list as it was.
     */
    public void getCategroy() {
        RequestParams params = TrStatic.getParams("/getCunDetailCategory");
        params.addQueryStringParameter("queryCunId", "" + queryCunId);
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int action) {

                ResultBean resultBean = ResultUtil.getDataList(result, LunBoItemBean.class);
                List<LunBoItemBean> dataList = resultBean.getDataList();
                queryCategoryCollection.clear();
                queryCategoryCollection.addAll(dataList);
                queryCategoryAdapter.refresh(queryCategoryCollection);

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
     * Must be called before getLunbo. Messages with any what other than 1 are passed to super and
     * otherwise ignored.
     */
    public void initHandler() {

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

    /**
     * Banner pages for mTopicDataList. Each page is an inflated item_find_top_pager whose image
     * opens content based on the item's contentType.
     */
    class VoiceStoryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return mTopicDataList == null ? 0 : mTopicDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view is also the key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String title = mTopicDataList.get(position).getTitle() == null ? "" : mTopicDataList
                    .get(position).getTitle();
            View topView = inflater.inflate(R.layout.item_find_top_pager, null);
            // The URL becomes "" when position is past the list, when the cover is null, or when
            // it is the literal text "null" in any letter case.
            String imageurl = position < mTopicDataList.size() ? mTopicDataList
                    .get(position).getCoverImg() : "";
            imageurl = imageurl != null && !imageurl.equalsIgnoreCase("null") ? imageurl : "";

            int widthScreen = ScreenUtils.getScreenWidth();
            float width = (float) widthScreen * 28 / 75;
            ImageView imageView = (ImageView) topView.findViewById(R.id.item_find_top_image);
            int i = position % 5;

            Static.setImageViewByUrl(imageView, imageurl);
            // The image uses the same width and 28/75 height as the banner area set up in
            // initLunboView.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(widthScreen, (int) width));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list may have been replaced since this page was built, so the position
                    // is checked again at click time.
                    if (position < mTopicDataList.size()) {
                        LunBoItemBean itemBean = mTopicDataList.get(position);
                        // For "video", resultJson is parsed as a RemenBean and passed to
                        // TrIntent.toVideo.
                        if (itemBean.getContentType().equals("video")) {
                            ResultBean data = ResultUtil.getData(itemBean.getResultJson(), RemenBean.class);
                            TrIntent.toVideo((RemenBean) data.getData());
                        }
                        // For "other", bundleExtra is parsed as a UmengMsg, its activity name is
                        // loaded with Class.forName, and its string map is copied into the extras.
                        // Keys containing "_int" anywhere become int extras with every "_int"
                        // removed, so "id_int"="5" turns into putInt("id", 5). If a class name is
                        // unknown or a value is not numeric, the exception is logged and nothing
                        // starts.
                        if (itemBean.getContentType().equals("other")) {
                            String strJson = itemBean.getBundleExtra();//umengMsgJson
                            try {
                                ResultBean umbean = ResultUtil.getData(strJson, UmengMsg.class);
                                Intent intent = new Intent(getContext(), Class.forName(((UmengMsg) umbean.getData()).getActivity()));
                                Set<Map.Entry<String, String>> entrys = ((UmengMsg) umbean.getData()).getBundle().entrySet();
                                Bundle bundle = new Bundle();
                                // 以"_int"结尾的键作为int放入，其余作为字符串
                                for (Map.Entry<String, String> entry : entrys) {
                                    if (String.valueOf(entry.getKey()).indexOf("_int") > -1)
                                        bundle.putInt(String.valueOf(entry.getKey()).replace("_int", ""), Integer.parseInt(entry.getValue()));
                                    else
                                        bundle.putString(String.valueOf(entry.getKey()), entry.getValue());
                                }
                                intent.putExtras(bundle);
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                }
            });

            container.addView(topView);
            return topView;
        }

        /**
         * Adds nothing beyond the base call.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Reporting POSITION_NONE for every page makes each notifyDataSetChanged destroy and
         * rebuild all pages, so a newly loaded banner list is always shown.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }


}
