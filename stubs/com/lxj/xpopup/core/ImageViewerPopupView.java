// Stand-in for XPopup (com.lxj.xpopup): full-screen viewer paging the images through the caller's XPopupImageLoader.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    protected List<Object> urls = new ArrayList<>();
    protected int position;
    protected ImageView srcView;
    protected ViewPager pager;
    protected XPopupImageLoader imageLoader;
    private OnSrcViewUpdateListener srcViewUpdateListener;
    private final TextView indicator, save;

    public ImageViewerPopupView(Context context) {
        super(context);
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        content.addView(pager);
        indicator = label(content, "", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        save = label(content, "保存", Gravity.BOTTOM | Gravity.END);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XPopupUtils.saveBmpToAlbum(getContext(), imageLoader, urls.get(position), null);
                Toast.makeText(getContext(), "已保存到相册", Toast.LENGTH_SHORT).show();
            }
        });
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                position = i;
                indicator.setText((i + 1) + "/" + urls.size());
                if (srcViewUpdateListener != null) srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, i);
            }
        });
    }

    private TextView label(FrameLayout parent, String text, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        parent.addView(tv, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    public ImageViewerPopupView setImageUrls(List<Object> urls) {
        this.urls = urls;
        return this;
    }

    /**
     * The source view is only stored here and never animated; XPopup zooms the image out of this
     * view on show and back into it on dismiss.
     */
    public ImageViewerPopupView setSrcView(ImageView srcView, int position) {
        this.srcView = srcView;
        this.position = position;
        return this;
    }

    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewerPopupView isShowIndicator(boolean show) {
        indicator.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public ImageViewerPopupView isShowSaveButton(boolean show) {
        save.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public ImageViewerPopupView setSrcViewUpdateListener(OnSrcViewUpdateListener listener) {
        srcViewUpdateListener = listener;
        return this;
    }

    @Override
    public BasePopupView show() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                // Each page is a plain ImageView with no pinch zoom or drag-to-dismiss, unlike
                // XPopup, which pages zoomable photo views.
                ImageView image = new ImageView(container.getContext());
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                if (imageLoader != null) imageLoader.loadImage(i, urls.get(i), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position, false);
        indicator.setText((position + 1) + "/" + urls.size());
        return super.show();
    }
}
