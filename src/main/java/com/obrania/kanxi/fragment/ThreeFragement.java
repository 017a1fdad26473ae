/*
 * Shows one image in a zoomable PhotoView, like the lazy fragment beside it, but as a plain
 * Fragment that inflates its view once and keeps it in mCacheView. Later onCreateView calls return
 * that same view after detaching it from its old parent, so setup and the image load happen only
 * on the first call. A handler made during that first setup counts page up on each message whose
 * what is 1.
 */
package com.obrania.kanxi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bm.library.PhotoView;
import com.obrania.kanxi.R;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.model.ImgBean;
import com.orhanobut.logger.Logger;

public class ThreeFragement extends Fragment {

    RecyclerView videoList;
    StaggeredGridLayoutManager linearLayoutManager;
    RelativeLayout view_hold;

    boolean mFull = false;
    PhotoView photoView;
    int page = 1;
    boolean loadState=true;
    public int t = 1;
    private Handler mHandler;
    public boolean loadMoreFlag = true;
    /**
     * Holds the view built on the first onCreateView; it outlives view destruction so later calls
     * can return it again.
     */
    private View mCacheView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read on every call, yet only the first call uses it, so later arguments do not change
        // the image already shown.
        ImgBean imgBean = (ImgBean) getArguments().getSerializable("imgBean");
        if (mCacheView == null) {
            mCacheView = inflater.inflate(R.layout.fragment_big_img, container, false);

            initHandler();
            photoView=(PhotoView)mCacheView.findViewById(R.id.img);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.enable();
            // The bean's URL is handed to Static.setNormalImg to fill the view.
            Static.setNormalImg(photoView,imgBean.imgUrl);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d("图片宽度"+photoView.getInfo());
                    Logger.d("图片宽度1"+photoView.getScaleX());
                }
            });
        } else {
            // 因为共用一个View,所以第被复用时需要把它从之前的parent中清除掉
            ViewGroup parent = (ViewGroup) mCacheView.getParent();
            if (parent != null) {
                parent.removeView(mCacheView);
            }
        }
        return mCacheView;
    }

    public void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 1 advances the page; any other message is ignored.
                if (msg.what == 1){
                    page++;
                }
            }
        };
    }


}
