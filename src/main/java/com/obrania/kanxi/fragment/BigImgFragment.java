/*
 * Shows one image full-screen with pinch zoom, built lazily: the library first shows a preview
 * layout, then onCreateViewLazy inflates the real layout, reads an ImgBean from the arguments and
 * has Glide load its URL into a PhotoView. When the handler gets a message, it swaps the progress
 * bar for the text view. Its pending messages with what 1 are dropped when the lazy view is
 * destroyed.
 */
package com.obrania.kanxi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.obrania.kanxi.R;
import com.example.threelibrary.model.ImgBean;
import com.example.threelibrary.util.ScreenUtils;
import com.orhanobut.logger.Logger;
import com.shizhefei.fragment.LazyFragment;

public class BigImgFragment extends LazyFragment {
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private String tabName;
    private int CategoryId;
    private ProgressBar progressBar;
    private TextView textView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The caller must put a Serializable ImgBean under "imgBean" in the arguments; without it
        // imgBean is null and the Glide load below throws.
        ImgBean imgBean = (ImgBean) getArguments().getSerializable("imgBean");
        setContentView(R.layout.fragment_big_img);
        final PhotoView photoView=(PhotoView)findViewById(R.id.img);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("图片宽度"+photoView.getWidth());
                Logger.d("屏幕宽度"+ScreenUtils.getScreenWidth());
            }
        });
        // Enables the PhotoView's zoom gestures; the scale type above only sets the starting fit.
        photoView.enable();
        Glide.with(getContext()).load(imgBean.imgUrl).into(photoView);
    }
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops queued what-1 messages so the handler does not touch views after they are gone.
        handler.removeMessages(1);
    }
}
