/*
 * Fills a two-column grid inside a card with items fetched from the /sannongList endpoint. The
 * constructor finds the list view inside the given CardView. It casts the context to Activity for
 * the base presenter. init must be called after construction: it first builds the adapter over
 * categoryCollection, then starts the request. The request's success callback replaces that shared
 * list's contents and refreshes the adapter. The error, cancel and finish callbacks do nothing, so
 * a failed load leaves the grid as it was.
 */
package com.obrania.kanxi.cardview;

import android.app.Activity;
import android.content.Context;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obrania.kanxi.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.present.DBasePresent;
import com.example.threelibrary.ui.custom.CommentLayout;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class SannongPresent extends DBasePresent{
    public WrapRecyclerView wrapRecyclerView;
    /**
     * This is the list handed to the adapter when it is built. getList clears and refills this
     * same instance instead of replacing it, so the field and the adapter keep referring to one
     * list.
     */
    List<LunBoItemBean> categoryCollection = new ArrayList<>();
    private BaseRecyclerAdapter<LunBoItemBean> categoryAdapter;
    private CommentLayout.OnCommentListener onCommentListener;

    public void setOnCommentListener(CommentLayout.OnCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    public SannongPresent(Context activity, CardView cardView) {
        // A context that is not an Activity fails this cast with ClassCastException.
        super((Activity) activity);
        wrapRecyclerView= cardView.findViewById(R.id.san_nong_ry);
    }

    public void init() {
        // The adapter has to exist before the request starts, because the success callback calls
        // categoryAdapter.refresh.
        initCategoryRecyclerView();
        getList();
    }

    public void getList(){
        RequestParams params= TrStatic.getParams("/sannongList");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean resultBean=ResultUtil.getDataList(result,LunBoItemBean.class);
                List<LunBoItemBean > tempCollection=resultBean.getDataList();
                // Clear followed by addAll swaps the contents without swapping the list object. An
                // empty response leaves the grid with no items.
                categoryCollection.clear();
                categoryCollection.addAll(tempCollection);
                categoryAdapter.refresh(categoryCollection);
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
     * 推荐圈子
     */
    public void initCategoryRecyclerView() {
        wrapRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns scrolling vertically; items of uneven height fill whichever column is
        // shorter.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        wrapRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        categoryAdapter = new BaseRecyclerAdapter<LunBoItemBean>(categoryCollection) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final LunBoItemBean model, int position, int viewType) {
                holder.text(R.id.remen_title, model.getTitle());
                // Items without a cover image skip the image load.
                if (model.getCoverImg() != null)
                    holder.setNormalImg(R.id.category_img, model.getCoverImg(), SannongPresent.this.context);
                TrStatic.MixFun(holder, model);
            }

            @Override
            protected int getMyItemViewType(LunBoItemBean model) {
                // Every item uses the same layout, so this layout id is the only view type the
                // adapter sees.
                return R.layout.category_remen_horizontal;
            }
        };
        wrapRecyclerView.setAdapter(categoryAdapter);
    }

    public void Destroy() {

    }
}
