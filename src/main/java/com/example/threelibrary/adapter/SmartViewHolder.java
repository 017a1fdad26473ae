/*
 * Binds views inside one RecyclerView row and forwards taps on the row to an AdapterView-style
 * item click listener. Its helpers look up a child by id, set text, colours or images on it, and
 * return the view or the holder so calls can be chained. The image loaders use Glide and first
 * store the requested URL on the ImageView under R.id.imageloader_uri. Their callbacks compare
 * that tag with their own URL so that a late result is not applied to a view that has since been
 * given another URL. Paths with "storage" at index 1 skip the disk cache.
 */
package com.example.threelibrary.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperTextView;
import com.allen.library.shape.ShapeButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.util.CommentListTextView;
import com.example.threelibrary.util.DisplayUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;

import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * Holds no row data of its own; every helper looks views up again under itemView.
 */
public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * May be null, in which case row clicks are ignored.
     */
    private final AdapterView.OnItemClickListener mListener;
    private ImageOptions options;

    public BaseRecyclerAdapter baseRecyclerAdapter;
    /**
     * placeholderW and placeholderH are read by the load-failure callbacks and only override the
     * 100 x 150 default when both are non-zero.
     */
    public int placeholder;//图片默认加载图片大小
    public int placeholderW;
    public int placeholderH;

    public SmartViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(this);
        // A row that has no background is given the theme's selectable item background so it shows
        // touch feedback; rows that have their own background are left alone.
        if (itemView.getBackground() == null) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = itemView.getContext().getTheme();
            // Padding is saved first because setting a background drawable can replace the view's
            // padding with the drawable's own padding; it is restored after the background is set.
            int paddingTop = itemView.getPaddingTop();
            int paddingBottom = itemView.getPaddingBottom();
            int paddingLeft = itemView.getPaddingLeft();
            int paddingRight = itemView.getPaddingRight();
            // If the theme does not define the attribute, no background is set, but the padding is
            // still restored.
            if (theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)) {
                itemView.setBackgroundResource(typedValue.resourceId);
            }
            itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    @Override
    public void onClick(View view) {
        if (null != mListener) {
            // getAdapterPosition() is negative when the holder is not bound or its item was just
            // removed, so such clicks are dropped; null is passed as the parent because there is
            // no AdapterView.
            int position = getAdapterPosition();
            if (position >= 0) {
                mListener.onItemClick(null, view, position, getItemId());
            }
        }
    }


    /**
     * An id of 0 returns the row's root view; any other id is searched under it and may come back
     * null.
     */
    private View findViewById(int id) {
        return id == 0 ? this.itemView : this.itemView.findViewById(id);
    }

    public View viewGroup(int id) {
        return this.findViewById(id);
    }

    public SuperTextView superTextView(int viewId) {
        return (SuperTextView) this.findViewById(viewId);
    }

    public ShapeButton shapeButton(int viewId) {
        return (ShapeButton) this.findViewById(viewId);
    }

    /**
     * The int is shown as its decimal text, so 5 shows "5"; it is not treated as a resource id,
     * unlike textId().
     */
    public TextView text(int viewId, int text) {
        return this.text(viewId, text + "");
    }

    /**
     * Text is only set when the view is a TextView; the same view is then returned, cast to
     * TextView.
     */
    public TextView text(int viewId, CharSequence text) {
        View view = this.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return (TextView) view;
    }

    /** 评论列表富文本控件 */
    public CommentListTextView commentlistTextview(int viewId) {
        View view = this.findViewById(viewId);
        return (CommentListTextView) view;
    }

    /**
     * textId is a string resource id; returns the holder for chaining.
     */
    public SmartViewHolder textId(int viewId, int textId) {
        View view = this.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(textId);
        }
        return this;
    }

    /**
     * textId here is a colour resource id, resolved against the view's context.
     */
    public SmartViewHolder textColorId(int viewId, int textId) {
        View view = this.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), textId));
        }
        return this;
    }

    public ImageView image(int viewId, int imgId) {
        ImageView view = (ImageView) this.findViewById(viewId);
        if (view instanceof ImageView) {
            view.setImageResource(imgId);
        }
        return view;
    }

    /**
     * imgUrl is a resource id rather than a URL; Glide loads it straight into the view with no tag
     * check or cache settings.
     */
    public View imageGif(int viewId, int imgUrl, Context context) {
        ImageView view = (ImageView) this.findViewById(viewId);
        Glide.with(context).load(imgUrl).into(view);
        return view;
    }

    /**
     * Loads without the crop, at Glide's default target size.
     */
    public ImageView setNormalImg(int viewId, String imgUrl, final Context context) {
        return setNormalImgWithORIGINAL(viewId, imgUrl, context, false);
    }

    // 加载普通图片
    public ImageView setNormalImgWithORIGINAL(int viewId, final String imgUrl, final Context context, boolean isRandomCut) {
        final String url = TrStatic.formatImg(imgUrl);
        final ImageView iv = (ImageView) this.findViewById(viewId);
        //1. 判断tag, 去重
        String oldTag = "" + iv.getTag(R.id.imageloader_uri);
        // Marks this URL as the latest one requested for the view, so the callbacks below can tell
        // when they have become stale.
        iv.setTag(R.id.imageloader_uri, url);

        //2. 设置磁盘缓存策略
        DiskCacheStrategy cacheLevel = DiskCacheStrategy.RESOURCE;
        // The length check keeps substring(1, 8) in range. For example,
        // "/storage/emulated/0/a.jpg" yields "storage", so the local file is loaded with
        // DiskCacheStrategy.NONE.
        if (!StringUtils.isEmpty(url) && url.length() >= 9) {
            String subStr = url.substring(1, 8);
            if (subStr.equals("storage")) {
                //本地storage路径不做磁盘缓存
                cacheLevel = DiskCacheStrategy.NONE;
            }
        }

        if (iv.getTag(R.id.imageloader_uri).equals(url)) {
            RequestOptions imageOptions = new RequestOptions();
            imageOptions.diskCacheStrategy(cacheLevel);
            if (isRandomCut) {
                // With isRandomCut the image is decoded at its source size and then centre-cropped
                // to fill the view.
                imageOptions.override(Target.SIZE_ORIGINAL).centerCrop();
            }
            // The colour drawable is shown while the request is pending.
            imageOptions.placeholder(R.drawable.backgroud_color);
            //5. 加载
            Glide.with(context)
                    .load(url)
                    .apply(imageOptions)
                    .into(iv);
        }
        return iv;
    }

    /** 裁剪图片，截去底部1/3 */
    public ImageView setCutImageView(int viewId, final String imgUrl, final Context context) {
        final String url = TrStatic.formatImg(imgUrl);
        final ImageView iv = (ImageView) this.findViewById(viewId);

        // 默认使用颜色图农
        Drawable colorDrawbable = BaseApplication.app.getResources().getDrawable(R.drawable.backgroud_color);
        iv.setImageDrawable(colorDrawbable);

        //1. 判断tag, 去重
        String oldTag = "" + iv.getTag(R.id.imageloader_uri);
        iv.setTag(R.id.imageloader_uri, url);

        //2. 设置磁盘缓存策略
        DiskCacheStrategy cacheLevel = DiskCacheStrategy.RESOURCE;
        if (!StringUtils.isEmpty(url)) {
            if (url.length() >= 9) {
                String subStr = url.substring(1, 8);
                if (subStr.equals("storage")) {
                    //本地storage路径不做磁盘缓存
                    cacheLevel = DiskCacheStrategy.NONE;
                }
            }
        }
        final DiskCacheStrategy finalCacheLevel = cacheLevel;

        // FIT_XY stretches the cropped bitmap to fill the view's bounds exactly.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions imageOptions = new RequestOptions();
        imageOptions.placeholder(R.drawable.weixin);
        imageOptions.diskCacheStrategy(cacheLevel);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(imageOptions)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Acts only if the view still wants this URL; if it does, the view is
                        // marked as failed and the colour drawable is loaded in place of the
                        // image.
                        if (iv.getTag(R.id.imageloader_uri).equals(url)) {
                            iv.setTag(R.id.imageloader_success, false);
                            int width = 100, height = 150;
                            if (placeholderH != 0 && placeholderW != 0) {
                                width = placeholderW;
                                height = placeholderH;
                            }
                            RequestOptions imageOptions = new RequestOptions();
                            imageOptions.diskCacheStrategy(finalCacheLevel);
                            //5. 加载
                            Glide.with(context)
                                    .load(R.drawable.backgroud_color)
                                    .apply(imageOptions)
                                    .into(iv);
                        }
                        // Returning false lets Glide go on with its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    // 成功
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        // Returning false lets the bitmap continue on to the SimpleTarget below,
                        // which does the cropping.
                        return false;
                    }
                }).into(new SimpleTarget<Bitmap>() {
            @Override
            // 加载成功，重新设置图片
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                iv.setTag(R.id.imageloader_success, true);

                if (iv.getTag(R.id.imageloader_uri).equals(url)) {
                    if (resource != null) {
                        // Only the top two thirds of the bitmap are shown, and only while the tag
                        // still matches this URL.
                        Bitmap bmap = cutBitmap(resource);
                        if (bmap != null) {
                            iv.setImageBitmap(bmap);
                        }
                    }
                }
            }
        });
        return iv;
    }

    /**
     * Keeps the full width and the top two thirds of the height, rounded down by integer division.
     * For example, a 600 x 900 bitmap becomes 600 x 600. A null input returns null.
     */
    public static Bitmap cutBitmap(Bitmap bmap) {
        if (bmap != null) {
            int t_srcH = bmap.getHeight() * 2 / 3;
            int t_srcW = bmap.getWidth();
            return Bitmap.createBitmap(bmap, 0, 0, t_srcW, t_srcH);
        }
        return null;
    }

    /** 展示图片，以图片自己的比例填充 */
    public ImageView setPhotoViewImage(int viewId, final String imgUrl, final Context context) {
        // A scale width of 0 means the view takes the screen width.
        return setPhotoViewImageByScaleW(viewId, imgUrl, context, 0);
    }

    /** 展示图片，指定宽度 */
    public ImageView setPhotoViewImageByScaleW(int viewId, final String imgUrl, final Context context, final int scaleWidth) {
        final String url = TrStatic.formatImg(imgUrl);
        final ImageView iv = (ImageView) this.findViewById(viewId);

        // 默认使用颜色图农
        Drawable colorDrawbable = BaseApplication.app.getResources().getDrawable(R.drawable.backgroud_color);
        iv.setImageDrawable(colorDrawbable);

        //1. 判断tag, 去重
        String oldTag = "" + iv.getTag(R.id.imageloader_uri);
        iv.setTag(R.id.imageloader_uri, url);

        //2. 设置磁盘缓存策略
        DiskCacheStrategy cacheLevel = DiskCacheStrategy.RESOURCE;
        if (!StringUtils.isEmpty(url)) {
            if (url.length() >= 9) {
                String subStr = url.substring(1, 8);
                if (subStr.equals("storage")) {
                    //本地storage路径不做磁盘缓存
                    cacheLevel = DiskCacheStrategy.NONE;
                }
            }
        }
        final DiskCacheStrategy finalCacheLevel = cacheLevel;

        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions imageOptions = new RequestOptions();
        imageOptions.placeholder(R.drawable.weixin);
        imageOptions.diskCacheStrategy(cacheLevel);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(imageOptions)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (iv.getTag(R.id.imageloader_uri).equals(url)) {
                            iv.setTag(R.id.imageloader_success, false);
                            // 设置宽高
                            int width = 100, height = 150;
                            if (placeholderH != 0 && placeholderW != 0) {
                                width = placeholderW;
                                height = placeholderH;
                            }
                            // 高宽比例
                            float rate = (float) height / (float) width;
                            // 设置loading默认宽高
                            int w = scaleWidth == 0 ? DisplayUtil.getScreenWidth(context) : scaleWidth;
                            // LinearLayout.LayoutParams are set here, so the ImageView is expected
                            // to sit in a LinearLayout.
                            iv.setLayoutParams(new LinearLayout.LayoutParams(w, (int) (w * rate)));
                            RequestOptions imageOptions = new RequestOptions();
                            imageOptions.diskCacheStrategy(finalCacheLevel);
                            //5. 加载
                            Glide.with(context)
                                    .load(R.drawable.backgroud_color)
                                    .apply(imageOptions)
                                    .into(iv);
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

                iv.setTag(R.id.imageloader_success, true);

                if (iv.getTag(R.id.imageloader_uri).equals(url)) {
                    // The view is sized to the image's own aspect ratio. For example, an 800 x 600
                    // image at width 1080 gives a rate of 0.75 and a height of 810.
                    int imgW = resource.getWidth();
                    int imgH = resource.getHeight();
                    float rateImg = imgH / (float) imgW;
                    int w = scaleWidth == 0 ? DisplayUtil.getScreenWidth(context) : scaleWidth;
                    iv.setLayoutParams(new LinearLayout.LayoutParams(w, (int) (w * rateImg)));
                    // The bitmap fetched here only supplies the size; the same URL is then
                    // requested again with Glide so that it loads into the resized view.
                    RequestOptions imageOptions = new RequestOptions();
                    // 磁盘缓存
                    imageOptions.diskCacheStrategy(finalCacheLevel);
                    //5. 加载
                    Glide.with(context)
                            .load(url)
                            .apply(imageOptions)
                            .into(iv);
                }

            }
        });
        return iv;
    }

    /**
     * Shows one thumbnail of a photo grid. A span count of 3 requests a 300 x 300 image and any
     * other count 400 x 400, and the result is centre-cropped. Tapping it opens the full list at
     * this position.
     */
    public void showQuanziImgList(final int finalSpanCount, final Photo model, final List<Photo> finalPhotoList, final int position, final RecyclerView itemRecyclerView) {

        // Keeps this holder out of RecyclerView's recycle pool, so its view is not reused for
        // another item.
        this.setIsRecyclable(false);
        this.setNormalImgWithORIGINAL(R.id.image, TrStatic.formatImg(model.getImgUrl(), finalSpanCount == 3 ? 300 : 400, finalSpanCount == 3 ? 300 : 400), BaseApplication.app, true).setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.viewGroup(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.showBigImg(finalPhotoList, position, (ImageView) SmartViewHolder.this.viewGroup(R.id.image), itemRecyclerView);
            }
        });
    }
}
