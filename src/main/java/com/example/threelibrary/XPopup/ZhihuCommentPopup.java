/*
 * Centered popup that lists SuperBean items with a name and an optional image, and hands the
 * tapped item back to the caller. The caller sets the list, title and CommonListener before the
 * popup is created, because onCreate reads all three. A tap calls the listener with the bean and
 * its position, then dismisses. Height is capped at 85% of the app height.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.easyadapter.EasyAdapter;
import com.lxj.easyadapter.MultiItemTypeAdapter;
import com.lxj.easyadapter.ViewHolder;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.VerticalRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ZhihuCommentPopup extends CenterPopupView {
    VerticalRecyclerView recyclerView;

    /**
     * Given by reference to the adapter in onCreate. Replacing it afterwards changes what clicks
     * look up, but not what is displayed.
     */
    public List<SuperBean> superBeanList = new ArrayList<>();
    public String title;

    public ZhihuCommentPopup(Context context) {
        super(context);
    }

    /**
     * Must be set before any item is tapped, because the click handler calls it without a null
     * check.
     */
    private CommonListener commonListener;

    public void setCommonListener(CommonListener commonListener) {
        this.commonListener = commonListener;
    }

    public void setSuperBeanList(List<SuperBean> superBeanList) {
        this.superBeanList = superBeanList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_bottom_popup;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getAppHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        recyclerView = findViewById(R.id.recyclerView);
        TextView titleTv = findViewById(R.id.title);
        // A null or empty title leaves whatever text the layout already holds.
        if (StringUtils.isNotEmpty(title)) {
            titleTv.setText(title);
        }

        EasyAdapter<SuperBean> commentAdapter = new EasyAdapter<SuperBean>(superBeanList, R.layout.adapter_zhihu_comment) {
            @Override
            protected void bind(ViewHolder viewHolder, SuperBean superBean, int i) {
                viewHolder.setText(R.id.name, superBean.getName());

                // Rows are recycled, so the avatar is hidden first on every bind. Otherwise a row
                // would keep an image from a previous item.
                viewHolder.getView(R.id.avatar).setVisibility(GONE);

                // Later sources override earlier ones: an avatar URL beats a cover URL, which
                // beats a resource id. For example, a bean with coverImgId set and a non-empty
                // avatar ends up showing the avatar URL's image.
                if (superBean.getCoverImgId() != 0) {
                    viewHolder.getView(R.id.avatar).setVisibility(VISIBLE);
                    viewHolder.setImageResource(R.id.avatar, superBean.getCoverImgId());
                }


                if (StringUtils.isNotEmpty(superBean.getCoverImg())) {
                    viewHolder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.setImageViewByUrl((ImageView) viewHolder.getView(R.id.avatar), superBean.getCoverImg());
                }

                if (StringUtils.isNotEmpty(superBean.getAvatar())) {
                    viewHolder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.setImageViewByUrl((ImageView) viewHolder.getView(R.id.avatar), superBean.getAvatar());
                }

            }
        };
        commentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Position is the adapter position. It indexes superBeanList, which is assumed to
                // be the same list the adapter shows.
                commonListener.clickItem(superBeanList.get(position), position);
                dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * Callback for a tapped row. It receives the row's SuperBean and its position in the list.
     */
    public interface CommonListener {
        void clickItem(SuperBean str, int pos);
    }
}
