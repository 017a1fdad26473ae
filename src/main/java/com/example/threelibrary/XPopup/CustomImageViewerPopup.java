/*
 * A full-screen image viewer over a list of Photo items. setImage passes their URLs to the XPopup
 * viewer and keeps the list, so the current index maps back to a Photo. updateData, called when
 * the page changes, stores the index and shows the delete button only outside preview mode and
 * only when that photo can be deleted. Deleting asks for confirmation, calls /delPhoto, tells the
 * listener and removes the photo locally. If none remain the popup is dismissed; otherwise the
 * rest are reloaded and shown again.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册大图浏览：翻页查看照片，非预览模式下可删除自己的照片（/delPhoto），删除后通知调用方。
 */
public class CustomImageViewerPopup extends ImageViewerPopupView {
    private List<Photo> photos = new ArrayList<>();
    /**
     * Starts as true, so the delete button stays hidden unless a caller turns preview off.
     */
    private boolean justPreview = true;
    private OnUpdateBackViewListener onUpdateBackViewListener;
    private final TextView delete;

    public interface OnUpdateBackViewListener {
        void updatePosition(ImageViewerPopupView popupView, int position);

        void delPhoto(Photo photo, int position);
    }

    public CustomImageViewerPopup(Context context) {
        super(context);
        delete = new TextView(context);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        // 16dp converted to pixels; on a screen with density 3 that is 48 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        delete.setPadding(pad, pad, pad, pad);
        delete.setVisibility(GONE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new XPopup.Builder(getContext()).asConfirm("提示", "确定删除这张照片吗？", "取消", "删除", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // position is the viewer's index at the moment of the click, as last
                        // stored by updateData or by the reload after a deletion.
                        delPhoto(position);
                    }
                }, null, false).show();
            }
        });
        addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public CustomImageViewerPopup setImage(List<Photo> photoList) {
        // Keeps the caller's list itself, not a copy, so the removal in delPhoto also changes the
        // list the caller passed in.
        photos = photoList;
        List<Object> list = new ArrayList<>();
        for (Photo photo : photoList) {
            list.add(photo.getImgUrl());
        }
        setImageUrls(list);
        return this;
    }

    public CustomImageViewerPopup setJustPreview(boolean justPreview) {
        this.justPreview = justPreview;
        return this;
    }

    public CustomImageViewerPopup setOnUpdateBackViewListener(OnUpdateBackViewListener listener) {
        onUpdateBackViewListener = listener;
        return this;
    }

    /**
     * 翻到第 pos 张时调用：记下位置，刷新删除按钮，并告知调用方。
     */
    public void updateData(ImageViewerPopupView popupView, int pos) {
        position = pos;
        showDelete();
        if (onUpdateBackViewListener != null) {
            onUpdateBackViewListener.updatePosition(popupView, pos);
        }
    }

    private void showDelete() {
        // The size check means an index past the end hides the button instead of throwing.
        boolean can = !justPreview && position < photos.size() && photos.get(position).isCanDel();
        delete.setVisibility(can ? VISIBLE : GONE);
    }

    @Override
    protected void onShow() {
        // Runs the check each time the popup appears, including the show() after a deletion.
        showDelete();
    }

    private void delPhoto(final int pos) {
        // The Photo object is captured now, so the callback removes that exact item even if the
        // list changed in the meantime.
        final Photo photo = photos.get(pos);
        RequestParams params = TrStatic.getParams("/delPhoto");
        params.addQueryStringParameter("mId", photo.getmId());
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Only result type 2 is handled; any other type returns with nothing changed.
                if (type != 2) {
                    return;
                }
                ResultBean bean = ResultUtil.getData(result, Photo.class);
                // A typeCode of 1 means success; any other code shows the server's message and
                // keeps the photo.
                if (bean.getTypeCode() != 1) {
                    TrStatic.toasty(bean.getMsg());
                    return;
                }
                TrStatic.toasty("删除成功");
                if (onUpdateBackViewListener != null) {
                    onUpdateBackViewListener.delPhoto(photo, pos);
                }
                // 调用方若没有从同一列表中移除，这里移除
                photos.remove(photo);
                if (photos.isEmpty()) {
                    dismiss();
                    return;
                }
                // 重新装入剩下的照片，停在原位置（删的是最后一张则前移）
                setImage(photos);
                // For example, deleting index 2 of 3 photos leaves 2, so position becomes min(2,
                // 1) = 1, which is the new last photo.
                position = Math.min(pos, photos.size() - 1);
                show();
                showDelete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The photo stays in the list; only a toast reports the failure.
                TrStatic.toasty("删除失败");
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
