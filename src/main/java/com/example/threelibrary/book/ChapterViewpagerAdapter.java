/*
 * Feeds a ViewPager with one image page per entry of a flat list of image URLs or local paths. The
 * list is built from a PreloadChapters' previous, current and next chapter lists, in that order.
 * Entries can be replaced, cleared, appended at the end or inserted at the front, and each of
 * these changes calls notifyDataSetChanged so the pages are rebuilt. instantiateItem maps each
 * pager position to a list index, reversed when the direction is 0. setImageView then loads that
 * entry with Glide in two passes: first as a bitmap to size the view to the screen width, then
 * into the PhotoView itself.
 */
package com.example.threelibrary.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.threelibrary.R;
import com.example.threelibrary.book.bean.PreloadChapters;
import com.example.threelibrary.util.DisplayUtil;
import com.example.threelibrary.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 换章节时候的viewpager的处理Adapter
 */
public class ChapterViewpagerAdapter extends PagerAdapter {
    
    /**
     * 记录当前阅读方向，默认左右。
     */
    private int Direction = 1;

    /**
     * Must be an Activity, because instantiateItem casts it to get a LayoutInflater; Glide also
     * loads against it.
     */
    private Context mContext;

    /**
     * 可复用的页面View缓存
     */
    private LinkedList<View> mViews = null;

    /**
     * viewpager所需要的图片内容，主要为图片url或者保存地址
     */
    private List<String> mdatas = new ArrayList<>();

    private OnceClickListener listener;

    public ChapterViewpagerAdapter(Context context) {
        mContext = context;
        mViews = new LinkedList<>();

    }


    public OnceClickListener getListener() {
        return listener;
    }

    public void setListener(OnceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Because the three lists are concatenated, the current chapter starts at index
     * getPrelist().size(). No notify is needed here because nothing is shown yet.
     */
    public ChapterViewpagerAdapter(Context context, PreloadChapters bookPics, int Direction) {
        this(context);
        this.mdatas.addAll(bookPics.getPrelist());
        this.mdatas.addAll(bookPics.getNowlist());
        this.mdatas.addAll(bookPics.getNextlist());
        this.Direction = Direction;
    }

    public int getDirection() {
        return Direction;
    }

    /**
     * A new direction changes which entry every position shows, so the pager is told to rebind.
     */
    public void setDirection(int direction) {
        Direction = direction;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole content, using the same previous, current, next order as the three-list
     * constructor.
     */
    public void setDatas(PreloadChapters datas) {
        mdatas.clear();
        mdatas.addAll(datas.getPrelist());
        mdatas.addAll(datas.getNowlist());
        mdatas.addAll(datas.getNextlist());
        notifyDataSetChanged();
    }

    public void clearList() {
        mdatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so existing indices keep their entries.
     */
    public void setNextDatas(List<String> datas) {
        mdatas.addAll(datas);

        notifyDataSetChanged();
    }

    /**
     * Walks datas from last to first and inserts each item at index 0, so the block keeps its own
     * order ahead of the old entries. For example, [a, b] added before [c] puts b at 0, then a at
     * 0, giving [a, b, c]. Every old entry shifts up by datas.size().
     */
    public void setPreDatas(List<String> datas) {
        for (int i = 0; i < datas.size(); i++) {
            mdatas.add(0, datas.get(datas.size() - 1 - i));
        }
        Log.d("mdatas", mdatas.toString());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Positions can map to different entries after a data or direction change, so pages are
        // always rebound.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


    /**
     * Stored as the tag of each inflated page, so a reused page gives back its PhotoView without
     * another findViewById.
     */
    public class ViewHolder {
        public PhotoView imageView = null;

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final View view;
        final ViewHolder holder;
        // Takes a page from mViews when one is there. Otherwise it inflates item_chapters with no
        // parent, because the container adds the page below.
        if (mViews.size() == 0) {
            holder = new ViewHolder();

            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

            view = inflater.inflate(R.layout.item_chapters, null);

            holder.imageView = view.findViewById(R.id.pv_comic);

            view.setTag(holder);
        } else {
            // 缓存中直接取
            view = mViews.removeFirst();
            holder = (ViewHolder) view.getTag();
        }
        
        DiskCacheStrategy cache;
        if (mdatas.get(mdatas.size() - position - 1).length() >= 8
                && mdatas.get(mdatas.size() - position - 1).substring(1, 8).equals("storage")) {
            //本地文件不做硬盘缓存
            cache = DiskCacheStrategy.NONE;

        } else {
            cache = DiskCacheStrategy.RESOURCE;

        }

        final PhotoView iv = holder.imageView;
        // With direction 0, positions count from the end: with 5 entries, position 0 shows index 4
        // and position 4 shows index 0. Any other value uses the position as the index.
        if (Direction == 0) {
            setImageView(mdatas.get(mdatas.size() - position - 1), iv, true);
        } else {
            setImageView(mdatas.get(position), iv, false);
        }


        // The page view itself is the key object, which isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }


    /**
     * Tags iv with url before the asynchronous load, so the callbacks can tell when the view has
     * been rebound to another entry in the meantime and then ignore the result.
     */
    public void setImageView(final String url, final PhotoView iv, final boolean isRightToLeft) {
        iv.setTag(R.id.imageloader_uri, url);
        DiskCacheStrategy cache;
        // Entries whose characters 1 to 7 read "storage", such as "/storage/...", skip the disk
        // cache. Empty or short strings fall back to RESOURCE, and the length check keeps
        // substring(1, 8) in range.
        if (StringUtils.isEmpty(url) || url.length() < 9) {
            cache = DiskCacheStrategy.RESOURCE;
        } else {
            if (url.substring(1, 8).equals("storage")) {
                //本地文件不做硬盘缓存
                cache = DiskCacheStrategy.NONE;

            } else {
                cache = DiskCacheStrategy.RESOURCE;

            }
        }

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(cache);
        final DiskCacheStrategy cacheS = cache;
        Glide.with(mContext).asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // Only a view still bound to this url gets the background drawable. Returning
                // false lets Glide carry on with its normal failure handling.
                if (iv.getTag(R.id.imageloader_uri).equals(url)) {
                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(cacheS);
                    Glide.with(mContext).load(R.drawable.backgroud_color).apply(options).into(iv);
                } else {
                    return false;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				// Sizes the view to the screen width while keeping the bitmap's aspect ratio. For
				// example, an 800x1200 bitmap on a 1080 px screen gives a ratio of 1.5 and a
				// height of 1620. It then loads url again straight into iv with the same cache
				// strategy.
				if (iv.getTag(R.id.imageloader_uri).equals(url)) {
					int w = resource.getWidth();
					int h = resource.getHeight();
					float gifRatio = (float) h / w;
					int screenWiht = DisplayUtil.getScreenWidth(mContext);
					LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(screenWiht, (int) (gifRatio * screenWiht));
					iv.setLayoutParams(para);
					RequestOptions options = new RequestOptions();
					options.diskCacheStrategy(cacheS);
					Glide.with(mContext).load(url).apply(options).into(iv);
				}
            }
        });
    }

    public interface  OnceClickListener {
        void onClick(View view, float x, float y);
    }
}
