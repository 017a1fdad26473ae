/*
 * Builds the header shown above the comment list for one circle post. init inflates the header,
 * attaches a photo-grid adapter, adds the header to commentPresent's list and calls getDetail.
 * getDetail requests detailUrl with id and mId and passes the first returned item to showDetail.
 * showDetail fills in the avatar, name, relative time and optional text, then shows either a
 * tappable video cover or the image grid. photoList is shared by the tile click handler and
 * showDetail, which rebuilds it for each response.
 */
package com.example.threelibrary.detail.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.present.CommentPresent;
import com.example.threelibrary.util.RelativeDateFormat;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

// 圈子动态详情：头像、昵称、时间、文字，图片九宫格或视频封面，放在评论列表的头部
public class CircleFun extends BaseFun {

    /**
     * The path appended to TrStatic.API. Subclasses replace it in their constructor, before init
     * runs.
     */
    public String detailUrl = "/squareDetail";
    /**
     * The list the big-image viewer reads. The adapter keeps its own copy, which is updated only
     * through refresh.
     */
    List<Photo> photoList = new ArrayList<>();
    RecyclerView recyclerView1;
    private BaseRecyclerAdapter<Photo> mAdapter;

    public CircleFun(Activity activity, CommentPresent commentPresent) {
        super(activity, commentPresent);
    }

    @Override
    public void init() {
        // Inflated without a parent, so explicit LayoutParams are set to make the header full
        // width.
        header = LayoutInflater.from(context).inflate(R.layout.circle_detail_header, null);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView1 = header.findViewById(R.id.recyclerView1);
        // Created with the still-empty photoList; its copy fills only when showDetail calls
        // refresh.
        recyclerView1.setAdapter(mAdapter = new BaseRecyclerAdapter<Photo>(photoList) {
            @Override
            protected int getMyItemViewType(Photo photo) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, Photo photo, final int position, int viewPosition) {
                holder.setNormalImg(R.id.image, photo.getImgUrl(), context).setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.viewGroup(R.id.image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the big-image view over the shared photoList, starting at the
                        // tapped tile's position.
                        TrStatic.showBigImg(photoList, position, (ImageView) holder.viewGroup(R.id.image), recyclerView1);
                    }
                });
            }
        });
        // Requires a non-null commentPresent; a null presenter makes init throw at this line.
        commentPresent.recyclerView.addHeaderView(header);
        getDetail();
    }

    public void getDetail() {
        final RequestParams params = TrStatic.getParams(TrStatic.API + detailUrl);
        // An id that was never set goes out as -1. mId is joined with "", so a null mId is sent as
        // the text "null".
        params.addQueryStringParameter("id", id + "");
        params.addQueryStringParameter("mId", mId + "");
        // Only warns; the request still goes out.
        if (StringUtils.isEmpty(mId)) {
            TrStatic.Dtoast("m 为空，请检查");
        }
        loading.show();
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
                loading.dismiss();
            }

            @Override
            public void onSuccess(String result, int type) {
                ResultBean<SquareBean> resultBean = ResultUtil.getDataList(result, SquareBean.class);
                // An empty list shows the server message and leaves the header blank. When several
                // items come back, only the first is used.
                if (resultBean.getDataList().isEmpty()) {
                    TrStatic.Dtoast(resultBean.getMsg());
                    return;
                }
                showDetail(resultBean.getDataList().get(0));
            }
        });
    }

    public void showDetail(final SquareBean model) {
        // The text block stays hidden when summary is null or empty.
        if (!StringUtils.isEmpty(model.getSummary())) {
            header.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
            ((TextView) header.findViewById(R.id.content)).setText(model.getSummary());
        }
        TrStatic.setNormalImg((ImageView) header.findViewById(R.id.header), model.getAvatar());
        ((TextView) header.findViewById(R.id.name)).setText(model.getNickname());
        // createTime is turned into a date string and then into relative wording. A ParseException
        // leaves the time view as it was.
        try {
            ((TextView) header.findViewById(R.id.time)).setText(RelativeDateFormat.format(TimeUtils.stampToDate("" + model.getCreateTime())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For a video post the cover opens BigVideoActivity with the video URL, and the return
        // skips the image grid entirely.
        if (model.getStype() == 1) { //显示视频
            header.findViewById(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
            TrStatic.setNormalImg((ImageView) header.findViewById(R.id.video), model.getCover());
            header.findViewById(R.id.zuopin_wrap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "视频内容");
                    bundle.putString("videoUrl", model.getVideoUrl());
                    intent.putExtras(bundle);
                    intent.setClass(thisActivity, BigVideoActivity.class);
                    thisActivity.startActivity(intent);
                }
            });
            return;
        }
        //图片：先用 sImages，没有再用 photos
        photoList.clear();
        // Each sImages entry goes through TrStatic.addQiniu. Entries from photos are added as they
        // are.
        if (model.getSImages() != null) {
            for (String img : model.getSImages()) {
                photoList.add(new Photo().setImgUrl(TrStatic.addQiniu(img)));
            }
        }
        if (photoList.isEmpty() && model.getPhotos() != null) {
            photoList.addAll(model.getPhotos());
        }
        // With no images, img_wrap stays hidden.
        if (photoList.isEmpty()) {
            return;
        }
        header.findViewById(R.id.img_wrap).setVisibility(View.VISIBLE);
        // Any count other than 1, 2 or 4 uses 3 columns; for example, 5 images fill a row of 3 and
        // then a row of 2.
        int spanCount = 3;
        if (photoList.size() == 1) { //一张图片要全屏显示
            spanCount = 1;
        } else if (photoList.size() == 2 || photoList.size() == 4) { //两张或者四张就要分两行展示
            spanCount = 2;
        }
        // A new layout manager on each call keeps the column count in step with the current list.
        recyclerView1.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        // Copies photoList into the adapter and resets its fade-in, so every tile animates.
        mAdapter.refresh(photoList);
    }
}
