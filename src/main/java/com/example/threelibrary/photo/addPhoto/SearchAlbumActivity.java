/*
 * Lists the user's albums from the first page of /getAlbumLists so that one can be picked as an
 * upload target. The adapter is built over the collection field. getAlbums replaces that list's
 * contents with each response and refreshes the adapter. Tapping a row posts an EventBus event
 * carrying the chosen AlbumBean, then finishes the activity. A failed load only shows a toast and
 * leaves the list as it was.
 */
package com.example.threelibrary.photo.addPhoto;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要上传到的相册：列出我的相册（/getAlbumLists），点选后发送事件 10011（AlbumBean）并关闭。
 */
public class SearchAlbumActivity extends DActivity {
    /**
     * Backing list handed to the adapter; getAlbums clears and refills it in place instead of
     * swapping the reference.
     */
    private final List<AlbumBean> collection = new ArrayList<>();
    private BaseRecyclerAdapter<AlbumBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_album);
        titleBar = "选择相册";
        Minit(this, false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getMyItemViewType returns the same layout for every album, so all rows share
        // R.layout.remen.
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<AlbumBean>(collection) {
            @Override
            protected int getMyItemViewType(AlbumBean model) {
                return R.layout.remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final AlbumBean model, int position, int viewPosition) {
                holder.text(R.id.remen_title, model.getName());
                // Rows without a cover skip the image load.
                if (model.getCoverImg() != null) {
                    holder.setNormalImg(R.id.remen_img, model.getCoverImg(), thisActivity);
                }
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new EventUtil().setTypeCode(10011).setData(model));
                        finish();
                    }
                });
            }
        });
        getAlbums();
    }

    public void getAlbums() {
        RequestParams params = getDParams(TrStatic.API + "/getAlbumLists");
        // Only page 1 is requested and no load-more is wired, so albums past the first page are
        // never listed.
        params.addQueryStringParameter("page", "1");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // The result type is not checked, so every successful callback replaces the list,
                // and an empty data list empties it.
                List<AlbumBean> dataList = ResultUtil.getDataList(result, AlbumBean.class).getDataList();
                collection.clear();
                collection.addAll(dataList);
                mAdapter.refresh(collection);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.toasty("相册加载失败，请稍后重试");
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
