/*
 * Builds a user space screen with three parts: a profile header filled from queryUserinfo, a
 * category grid from getSpaceCategory, and a paged feed of posts from squareList, all inside a
 * pull-to-refresh NestedScrollView whose toolbar fades in as the page scrolls. onCreateViewLazy
 * finds the views, wires the scroll and drag listeners, and starts all three loads. getData's
 * reply reaches initData through mHandler. Feed paging shares page, lastCreateTime, noMore and
 * collection between the refresh and load-more listeners and the getRemenTuijian callback. Like
 * and unlike taps update the row and its model first, then send squarePostLike.
 */
package com.obrania.kanxi.space;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.obrania.kanxi.R;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.login.ChooseLoginActivity;
import com.example.threelibrary.login.InfoActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.Base64Utils;
import com.example.threelibrary.util.DensityUtil;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.RelativeDateFormat;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.roundImage.RoundedImageView;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Lazily created fragment: the view is built in onCreateViewLazy rather than onCreateView, and
 * getPreviewLayout supplies the placeholder inflated before that.
 */
public class SpaceFragment extends DLazyFragment {
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    private RecyclerView categoryRecyclerView;
    private CircleImageView avatar;
    private TextView nickname;
    private TextView visitor;
    private TextView signature;
    private TextView title, textView;
    /**
     * mOffset is half the refresh header's drag offset and mScrollY is the scroll position clamped
     * to the fade height. Both drag and scroll set the parallax translation to mOffset - mScrollY,
     * so each listener combines its own fresh value with whatever the other one last stored.
     */
    private int mOffset = 0;
    private int mScrollY = 0;
    private UserInfo userInfo = new UserInfo();
    /**
     * Stays null unless the fragment was given arguments containing "isMine".
     */
    private String isMine = null;
    public RefreshLayout refreshLayout;
    private String tabName;
    private int position;
    private ProgressBar progressBar;
    private RoundedImageView toolbar_avatar;
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_space);
        // Delayed message 1 for handler, which ignores it; onDestroyViewLazy removes it so it does
        // not outlive the view.
        handler.sendEmptyMessageDelayed(1, 3000);
        if (getArguments() != null) {
            isMine = getArguments().getString("isMine");
        }
        // initView must run before initData, because initData writes into the views it finds.
        // getData is asynchronous, so initData first shows the empty UserInfo and runs again when
        // the reply arrives.
        initView();
        getData();
        initData();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final View parallax = findViewById(R.id.parallax);
        final View buttonBar = findViewById(R.id.buttonBarLayout);
        final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        // Assigned here because the drag listener below needs it; initRecyclerView looks up the
        // same view again.
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        isAdmin();
        findViewById(R.id.attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(view.getContext(), "点击了关注", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.leaveword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {

            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Example: dragging the header 120 px gives mOffset 60, so with mScrollY 0 the
                // parallax image moves down 60 px and follows the header at half speed.
                mOffset = offset / 2;
                parallax.setTranslationY(mOffset - mScrollY);
                // The toolbar fades out while pulling: percent 0.5 gives alpha 0.5, and percent 1
                // or more gives 0.
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Fade distance: 170 dp converted to pixels for this screen's density.
            private int h = DensityUtil.dp2px(getContext(), (float) 170);
            private int color = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary) & 0x00ffffff;
            private int lastScrollY = 0;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Updates only while the previous position was inside the fade range. A jump from
                // inside the range to far past it is still clamped to h, so the fade always
                // completes. lastScrollY is stored on every call, so updates resume once the user
                // scrolls back into range.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    buttonBar.setAlpha(1f * mScrollY / h);
                    // Example: with h = 510 px and scrollY 255, the alpha byte is 255*255/510 =
                    // 127 and buttonBar alpha is 0.5, so both are half faded in. At scrollY 510 or
                    // more both are fully opaque.
                    toolbar.setBackgroundColor(((255 * mScrollY / h) << 24) | color);
                    parallax.setTranslationY(mOffset - mScrollY);
                }
                lastScrollY = scrollY;
            }
        });
        // Start fully transparent so the header image shows until the first scroll event sets real
        // values.
        buttonBar.setAlpha(0);
        toolbar.setBackgroundColor(0);
        // initRecyclerView starts the first feed request and initCategoryRecyclerView starts the
        // category request; the two run independently.
        initRecyclerView();
        initCategoryRecyclerView();

    }

    @Override
    @Subscribe
    public void onEvent(EventUtil event) {
        event.getMsg();
        if ("myinfoChange".equals(event.getMsg())) {
            userInfo = new UserInfo();
            initData();
        }
    }

    /**
     * Returns true only when the "userinfo" bean stored in shared preferences loads without an
     * exception, is non-null and has a non-null uuid. On each failing case, if ifdirectgo is true
     * it opens ChooseLoginActivity for result with request code 1 and a slide-from-bottom
     * animation, then returns false.
     */
    public boolean iflogin(boolean ifdirectgo) {
        UserInfo uif;
        try {
            uif = SharedPreferenceUtil.getBean(getContext(), "userinfo", UserInfo.class);
        } catch (Exception e) {
            if (ifdirectgo) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ChooseLoginActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            }
            return false;

        }
        if (uif == null) {
            if (ifdirectgo) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ChooseLoginActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            }
            return false;
        }
        if (uif.getUuid() == null) {
            if (ifdirectgo) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ChooseLoginActivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops the delayed message 1 posted in onCreateViewLazy.
        handler.removeMessages(1);
    }

    public void initCategoryRecyclerView() {
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with four columns; getCategroy narrows this when fewer categories arrive.
        categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, OrientationHelper.VERTICAL));
        // The adapter is built over categoryCollection itself, which is why getCategroy refills
        // that list in place.
        categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryCollection) {
            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                return R.layout.category_text;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, LunBoItemBean model, int position, int viewPosition) {
                holder.text(R.id.value, model.getValueInt());
                holder.text(R.id.key, model.getTitle());
                TrStatic.MixFun(holder, model);
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
        getCategroy();
    }

    public void getCategroy() {
        RequestParams params = getDParams("/getSpaceCategory");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<LunBoItemBean> resultBean = ResultUtil.getDataList(result, LunBoItemBean.class);
                List<LunBoItemBean> lists = resultBean.getDataList();
                // few categories: one column per category
                if (lists != null && lists.size() > 0 && lists.size() < 5) {
                    // Example: three categories give a three-column grid and fill one row. An
                    // empty list, or five or more items, keeps four columns.
                    categoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(lists.size(), OrientationHelper.VERTICAL));
                }
                // Cleared before adding, so a repeated request replaces the categories instead of
                // duplicating them.
                categoryCollection.clear();
                categoryCollection.addAll(lists);
                categoryAdapter.refresh(categoryCollection);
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

    public void initView() {
        title = (TextView) findViewById(R.id.title);
        nickname = (TextView) findViewById(R.id.nickname);
        visitor = (TextView) findViewById(R.id.visitor);
        signature = (TextView) findViewById(R.id.signature);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        toolbar_avatar = (RoundedImageView) findViewById(R.id.toolbar_avatar);
        // Tapping the avatar requires a stored login; without one, iflogin(true) opens the login
        // screen and the info screen is not opened.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!iflogin(true)) {
                    return;
                }
                Intent et = new Intent();
                et.setClass(getContext(), InfoActivity.class);
                startActivity(et);

            }
        });
    }

    public void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, OrientationHelper.VERTICAL));
        // One pool shared by every row's nested photo grid. Photo item views, keyed by the view
        // type R.layout.fragment_square_imageview, can then move between rows, with up to 100
        // kept.
        final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(R.layout.fragment_square_imageview, 100);
        mAdapter = new BaseRecyclerAdapter<SquareBean>(collection) {
            @Override
            protected int getMyItemViewType(SquareBean model) {
                return R.layout.item_square;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SquareBean model, final int position, int viewPosition) {

                // Rows are recycled, so each bind first resets these sections to their defaults
                // before the checks below hide what does not apply to this post.
                holder.viewGroup(R.id.category).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.album_detail).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.action).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.cun_msg_wrap).setVisibility(View.GONE);
                holder.viewGroup(R.id.header_wrap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Tapping the author header opens frame screen 2011 on the personal-center
                        // page built from TrStatic.API and the encoded APPCODE, passing the
                        // poster's uid as queryUuid.
                        bundle.putString("webUrl", TrStatic.getParams(TrStatic.API + "/pri/" + Base64Utils.encodeDouble(TrStatic.APPCODE)).toString());
                        bundle.putString("title", "个人中心");
                        bundle.putString("isMine", "yes");
                        bundle.putString("queryUuid", model.getUid());
                        TrIntent.toFrameActivity(2011, bundle);
                    }
                });
                // The cunMsg row is shown and becomes clickable only for a non-empty message;
                // tapping it opens frame screen 2012 for that cun id.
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
                if (!StringUtils.isEmpty(model.getSecondCategoryName())) {
                    holder.setNormalImg(R.id.secondCategoryCoverImg, model.getSecondCategoryCoverImg(), getContext());
                    holder.text(R.id.secondCategoryName, model.getSecondCategoryName());
                } else {
                    holder.viewGroup(R.id.category).setVisibility(View.GONE);
                }
                WrapRecyclerView itemRecyclerView = (WrapRecyclerView) holder.viewGroup(R.id.itemRecyclerView);
                itemRecyclerView.setNestedScrollingEnabled(false);
                itemRecyclerView.setRecycledViewPool(viewPool);
                itemRecyclerView.setItemViewCacheSize(100);
                itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // sImages take precedence, each URL passed through TrStatic.addQiniu. The model's
                // ready-made photos are used only when sImages yields nothing.
                List<Photo> photoList = new ArrayList<>();
                if (model.getSImages() != null && model.getSImages().size() > 0) {
                    photoList = new ArrayList<>();
                    for (int i = 0; i < model.getSImages().size(); i++) {
                        Photo photo = new Photo();
                        photo.setImgUrl(TrStatic.addQiniu(model.getSImages().get(i)));
                        photoList.add(photo);
                    }
                }
                if (photoList.size() == 0 && model.getPhotos() != null && model.getPhotos().size() > 0) {
                    photoList = model.getPhotos();
                }
                if (photoList != null && photoList.size() > 0) {
                    // column count depends on the number of images
                    int lineCount = 3;
                    if (photoList.size() == 1) {
                        lineCount = 1;
                    } else if (photoList.size() == 2 || photoList.size() == 4) {
                        lineCount = 2;
                    }
                    itemRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(lineCount, OrientationHelper.VERTICAL));
                    // Effectively final copy of the list, so the click listener in the anonymous
                    // adapter below can capture it.
                    List<Photo> finalPhotoList = photoList;
                    // A new photo adapter is created only when the holder has none; otherwise the
                    // existing one is refreshed with this post's list.
                    if (holder.baseRecyclerAdapter == null) {
                        itemRecyclerView.setAdapter(new BaseRecyclerAdapter<Photo>(photoList) {
                            @Override
                            protected int getMyItemViewType(Photo model) {
                                return R.layout.fragment_square_imageview;
                            }

                            @Override
                            protected void onBindViewHolder(SmartViewHolder holder, Photo model, int position, int viewPosition) {
                                // Photo cells are not recycled, so each bind loads its image into
                                // a fresh view.
                                holder.setIsRecyclable(false);
                                holder.setNormalImgWithORIGINAL(R.id.image, model.getImgUrl(), getContext(), true).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.viewGroup(R.id.image).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes the whole list and the tapped index, so the
                                        // viewer opens on the tapped photo.
                                        TrStatic.showBigImg(finalPhotoList, position, (ImageView) holder.viewGroup(R.id.image), itemRecyclerView);
                                    }
                                });
                            }
                        }.setOpenAnimationEnable(false).refresh());
                    } else {
                        holder.baseRecyclerAdapter.refresh(photoList);
                    }
                } else {
                    // Clears the grid so a recycled row does not keep the previous post's photos.
                    itemRecyclerView.setAdapter(null);
                }
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent et = new Intent();
                        et.setClass(getContext(), SuperDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The detail screen receives the post's numeric id and mId, with fun fixed
                        // at 2.
                        bundle.putInt("id", model.getId());
                        bundle.putString("mId", model.getmId());
                        bundle.putInt("fun", 2);
                        et.putExtras(bundle);
                        startActivity(et);
                    }
                });
                // When the avatar is empty, a fallback image URL is written into the model itself,
                // so later binds of this row reuse it.
                if (StringUtils.isEmpty(model.getAvatar())) {
                    model.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                holder.setNormalImg(R.id.header, model.getAvatar(), getContext());
                holder.text(R.id.name, model.getNickname());
                // createTime is converted to a date string and then to relative wording. If
                // parsing fails, the stack trace is printed and the time text is left as is.
                String temptime = TimeUtils.stampToDate(model.getCreateTime() + "");
                try {
                    String time = RelativeDateFormat.format(temptime);
                    holder.text(R.id.time, time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reset again before the stype branches below hide the sections that do not apply.
                holder.viewGroup(R.id.video).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                holder.viewGroup(R.id.content).setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(model.getSummary())) {
                    holder.viewGroup(R.id.content).setVisibility(View.GONE);
                } else {
                    holder.text(R.id.content, model.getSummary());
                }
                // stype 1 shows a video cover with no photos or album detail. stype 3 shows photos
                // without the work section. stype 4 shows photos plus a tappable album line that
                // opens frame screen 2010. Any other value, including 2, hides photos, the work
                // section and album detail.
                if (model.getStype() == 1) {
                    holder.setNormalImg(R.id.video, model.getCover(), getContext());
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.GONE);
                } else if (model.getStype() == 3) {
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.VISIBLE);
                } else if (model.getStype() == 4) {
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(model.getAlbumMsg())) {
                        ((SuperTextView) holder.viewGroup(R.id.album_msg)).setLeftString(model.getAlbumMsg());
                    }
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.VISIBLE);
                    holder.viewGroup(R.id.album_msg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("albumMId", model.getAlbumMId());
                            bundle.putInt("fun", model.getAlbumFun());
                            bundle.putString("cunId", model.getAlbumCunId());
                            TrIntent.toFrameActivity(2010, bundle);
                        }
                    });
                } else {
                    holder.viewGroup(R.id.img_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.zuopin_wrap).setVisibility(View.GONE);
                    holder.viewGroup(R.id.album_detail).setVisibility(View.GONE);
                }
                holder.text(R.id.discuss_total, model.getDiscuss_total());
                holder.text(R.id.likes_total, model.getLikes_total());
                // islike 0 shows the unLike button; any other value shows liked.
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
                        if (!TrStatic.iflogin(true)) {
                            return;
                        }
                        // The UI updates before the request and is never rolled back. The bound
                        // model's like state and count change too, so a rebind shows the same
                        // values; the count never goes below 0.
                        holder.viewGroup(R.id.liked).setVisibility(View.GONE);
                        holder.viewGroup(R.id.unLike).setVisibility(View.VISIBLE);
                        squarePostLike(model.getmId(), 0);
                        model.setIslike(0);
                        model.setLikes_total(model.getLikes_total() - 1 > 0 ? model.getLikes_total() - 1 : 0);
                        holder.text(R.id.likes_total, model.getLikes_total());
                    }
                });
                // Mirrors the unlike path: the row flips to liked, the request is sent with
                // setlike 1, and the count is increased by one.
                holder.viewGroup(R.id.unLike).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TrStatic.iflogin(true)) {
                            return;
                        }
                        holder.viewGroup(R.id.unLike).setVisibility(View.GONE);
                        holder.viewGroup(R.id.liked).setVisibility(View.VISIBLE);
                        squarePostLike(model.getmId(), 1);
                        model.setIslike(1);
                        model.setLikes_total(model.getLikes_total() + 1);
                        holder.text(R.id.likes_total, model.getLikes_total());
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        // Same view as the one found in onCreateViewLazy; the listener below is attached here.
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A pull-to-refresh resets paging: the cursor becomes the current time, page
                // returns to 1 and the no-more flag is cleared.
                lastCreateTime = System.currentTimeMillis();
                page = 1;
                noMore = false;
                getRemenTuijian(page);
                refreshLayout.setNoMoreData(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // A 0 ms postDelayed defers the work to a later pass of the main message loop
                // instead of running it inside the callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After a short page has set noMore, load-more ends at once without a
                        // request.
                        if (noMore) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            return;
                        }
                        page = page + 1;
                        // next page starts after the oldest loaded item
                        if (collection != null && collection.size() > 0) {
                            // Example: if the last loaded post has createTime 1000, the next
                            // request asks for posts after that cursor, together with the
                            // incremented page.
                            lastCreateTime = collection.get(collection.size() - 1).getCreateTime();
                        } else {
                            lastCreateTime = System.currentTimeMillis();
                        }
                        getRemenTuijian(page);
                    }
                }, 0);
            }
        });
        // First load, using the field values page 1 and the initial lastCreateTime.
        getRemenTuijian(page);
    }

    /**
     * Sends a like (setlike 1) or unlike (setlike 0) for post mId with fun 2. The result is
     * ignored, so the change the row already shows is kept whatever the server replies.
     */
    public void squarePostLike(String mId, int setlike) {
        RequestParams params = TrStatic.getParams(Static.API + "/squarePostLike");
        params.addQueryStringParameter("mId", mId + "");
        params.addQueryStringParameter("fun", "2");
        params.addQueryStringParameter("setlike", setlike + "");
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

    private BaseRecyclerAdapter<SquareBean> mAdapter;
    List<LunBoItemBean> categoryCollection = new ArrayList<>();
    List<SquareBean> collection = new ArrayList<>();
    /**
     * Paging cursor sent as lastCreateTime. It keeps this initial value until the first refresh or
     * load-more replaces it.
     */
    long lastCreateTime = 1642990058354L;
    private int page = 1;
    /**
     * Set once a page comes back with fewer than 20 posts; only onRefresh clears it.
     */
    private boolean noMore = false;

    /**
     * The parameter page shadows the field, so the callback checks the page this request was made
     * for, even if the field has changed since.
     */
    public void getRemenTuijian(final int page) {
        RequestParams params = getDParams(TrStatic.API + "/squareList");
        params.addQueryStringParameter("lastCreateTime", lastCreateTime + "");
        params.addQueryStringParameter("page", page + "");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            ResultBean<SquareBean> resultBean;

            @Override
            public void onSuccess(String result, int type) {
                // The loading indicator is dismissed only by first-page replies.
                if (page == 1) {
                    loading.dismiss();
                }
                // For later pages, replies with type 1 are dropped before parsing.
                if (page > 1 && type == 1) {
                    return;
                }
                resultBean = ResultUtil.getDataList(result, SquareBean.class);
                List<SquareBean> lists = resultBean.getDataList();
                // Pages hold 20 posts: 12 results set noMore and show the no-more footer, while
                // exactly 20 keep load-more enabled.
                if (lists.size() < 20) {
                    noMore = true;
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                if (page == 1) {
                    // With a queried cun id set, an empty first page of type 2 shows a toast that
                    // the user has not posted anything yet.
                    if (type == 2 && !StringUtils.isEmpty(queryCunMId) && lists.size() == 0) {
                        TrStatic.Dtoast("该用户还没有发表过内容");
                    }
                    // When a type 2 first page equals the current list, the list is kept and only
                    // redrawn; otherwise it is replaced.
                    if (type == 2 && TrStatic.ObjectEqualsString(collection, lists)) {
                        Logger.d("数据相同哦");
                        mAdapter.refresh(collection);
                    } else {
                        Logger.d("数据不同哦");
                        collection.clear();
                        collection.addAll(lists);
                        mAdapter.refresh(collection);
                    }
                } else {
                    // Appended to collection as well as to the adapter, because onLoadMore reads
                    // the next cursor from the end of collection.
                    collection.addAll(lists);
                    mAdapter.loadMore(lists);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
                // Both spinners are stopped in onFinished, so they end after success, error and
                // cancel alike.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Copies userInfo into the header. An empty nickname shows a login prompt instead, an empty
     * sign clears the signature line, and the avatar is drawn in both the header and the toolbar.
     */
    public void initData() {
        title.setText(userInfo.getNickname());
        if ("".equals(userInfo.getNickname())) {
            nickname.setText("去登陆");
        } else {
            nickname.setText(userInfo.getNickname());
        }
        if (userInfo != null && StringUtils.isEmpty(userInfo.getSign())) {
            signature.setText("");
        } else {
            signature.setText("签名：" + userInfo.getSign());
        }
        visitor.setText("");

        TrStatic.setNormalImg(avatar, userInfo.getAvatar());
        TrStatic.setNormalImg(toolbar_avatar, userInfo.getAvatar());
    }

    @Override
    protected void onResumeLazy() {
        // Refetches the profile each time the fragment resumes.
        Logger.d("恢复了 frame切换不触发");
        getData();
        super.onResumeLazy();
    }

    /**
     * Takes the first entry of the reply as the new userInfo; an empty list leaves the current one
     * unchanged. It then posts message 1 so that initData runs through mHandler.
     */
    public void getData() {
        RequestParams params = getDParams(TrStatic.API + "/queryUserinfo");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<UserInfo> resultBean = ResultUtil.getDataList(result, UserInfo.class);
                if (resultBean.getDataList().isEmpty()) {
                    return;
                }
                userInfo = resultBean.getDataList().get(0);
                Message msg = Message.obtain();
                msg.what = 1;
                mHandler.sendMessage(msg);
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
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the fragment. Message 1 redraws the header through initData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initData();
                    break;
            }
        }
    };
    /**
     * Receives the delayed message 1 from onCreateViewLazy and does nothing with it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
}
