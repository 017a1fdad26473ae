/*
 * A dialog for checking and unchecking folders. setSuperBeanList stores a deep copy made by a Gson
 * round trip. onCreate binds that copy to a RecyclerView and wires the confirm and create rows.
 * Each tap flips the item's flag in place and redraws only that row. Title, list and listener can
 * be set before the popup is shown; a list set afterwards replaces the data of the existing
 * adapter.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.add.AddFolderActivity;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Song-sheet picker: lists the user's folders with a check box each (SuperBean.checked 1/0). A tap
 * toggles a folder; "确定" hands the whole list to successList. The popup works on copies, so the
 * caller can compare the result with the list it passed in. The caller's create_title ("新建歌单")
 * opens AddFolderActivity for a new sheet of the item's fun.
 */
public class FolderPopup extends CenterPopupView {
    public interface CommonListener {
        void clickItem(SuperBean superBean, int position);

        void successList(List<SuperBean> superBeans);
    }

    /**
     * Starts empty, so showing the popup without calling setSuperBeanList lists nothing.
     */
    private List<SuperBean> superBeanList = new ArrayList<>();
    private String title;
    private CommonListener commonListener;
    /**
     * May be null; in that case the create row is left as the layout defines it.
     */
    private final SuperBean folderItem;
    /**
     * Null until onCreate, which is why setSuperBeanList checks it before refreshing.
     */
    private BaseRecyclerAdapter<SuperBean> adapter;

    public FolderPopup(Context context, SuperBean folderItem) {
        super(context);
        this.folderItem = folderItem;
    }

    public void setCommonListener(CommonListener commonListener) {
        this.commonListener = commonListener;
    }

    public void setSuperBeanList(List<SuperBean> list) {
        // Converting to JSON and parsing back gives new SuperBean objects, so setChecked in the
        // rows never touches the caller's beans. A null list becomes an empty one.
        superBeanList = list == null ? new ArrayList<SuperBean>()
                : new Gson().<List<SuperBean>>fromJson(new Gson().toJson(list), new TypeToken<List<SuperBean>>() {
        }.getType());
        if (adapter != null) adapter.refresh(superBeanList);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_folder;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Without a non-empty title, the text from the layout stays.
        if (StringUtils.isNotEmpty(title)) ((TextView) findViewById(R.id.title)).setText(title);
        if (folderItem != null && StringUtils.isNotEmpty(folderItem.getCreate_title())) {
            TextView create = findViewById(R.id.folder_create);
            create.setText("+ " + folderItem.getCreate_title());
            create.setVisibility(VISIBLE);
            create.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first, and the folder created in AddFolderActivity is not
                    // added to this list.
                    dismiss();
                    Intent intent = new Intent(getContext(), AddFolderActivity.class);
                    // The new folder's fun is taken from folderItem, not from any row.
                    intent.putExtra("fun", folderItem.getFun());
                    getContext().startActivity(intent);
                }
            });
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseRecyclerAdapter<SuperBean>(superBeanList) {
            @Override
            protected int getMyItemViewType(SuperBean model) {
                return R.layout.item_folder;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final SuperBean model, final int position, int viewPosition) {
                holder.text(R.id.name, model.getName());
                ImageView icon = (ImageView) holder.viewGroup(R.id.avatar);
                // A cover URL takes priority and clears any tint. Otherwise a nonzero drawable id
                // is used and is tinted only when getCoverImgColor is nonzero.
                if (StringUtils.isNotEmpty(model.getCoverImg())) {
                    icon.setImageTintList(null);
                    TrStatic.setImageViewByUrl(icon, model.getCoverImg());
                } else if (model.getCoverImgId() != 0) {
                    icon.setImageResource(model.getCoverImgId());
                    // getCoverImgColor is a color resource id, turned into a color value through
                    // ContextCompat.getColor.
                    icon.setImageTintList(model.getCoverImgColor() == 0 ? null
                            : ColorStateList.valueOf(ContextCompat.getColor(getContext(), model.getCoverImgColor())));
                }
                ((CheckBox) holder.viewGroup(R.id.folder_check)).setChecked(model.getChecked() == 1);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1 becomes 0 and any other value becomes 1, so 0 → 1 and 2 → 1.
                        model.setChecked(model.getChecked() == 1 ? 0 : 1);
                        // position is the one bound to this row and captured as final, so only
                        // this row is redrawn.
                        adapter.refreshItem(superBeanList, position);
                        if (commonListener != null) commonListener.clickItem(model, position);
                    }
                });
            }
        }.setOpenAnimationEnable(false);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.folder_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole copied list with each item's current flag, whether or not
                // anything changed. The popup is not dismissed here.
                if (commonListener != null) commonListener.successList(superBeanList);
            }
        });
    }
}
