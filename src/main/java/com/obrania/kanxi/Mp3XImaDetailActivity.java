/*
 * Shows an album's track list and playback through a MusicPresent, titled from the "title" value
 * in the inherited paramBundle. onCreate builds the presenter from the inherited musicService, the
 * fixed album id, a numeric code and the MP3 base URL, then has it set up its views. Both item
 * taps reported through dobusiness and the service's current index on resume move the presenter's
 * selection with changeItem.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrania.kanxi.util.Static;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.present.MusicPresent;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class Mp3XImaDetailActivity extends MActivity {

    List<XimaMp3> collection = new ArrayList<>();
    private String xima_name;

    private boolean loadState = true;

    public TextView title;

    public RecyclerView recyclerView;
    public MusicPresent musicPresent;
    public boolean status;

    private String albumId = "wuqu";
    private int page = 1;

    private BaseRecyclerAdapter<XimaMp3> mAdapter;

    private LinearLayoutManager linearLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mp3_xima);
        Minit(this,true);
        xima_name = paramBundle.getString("title");
        Toolbar mToolbar = ((Toolbar) findViewById(R.id.toolbar));
        // The toolbar keeps its layout title when no title was passed.
        if(xima_name!=null) {
            mToolbar.setTitle(xima_name);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The callback override is empty, so results the presenter reports are not acted on here.
        musicPresent = new MusicPresent(musicService, thisActivity, albumId, 1201, "", Static.BASE_MP3URL) {

            @Override
            protected void callback(CommenCallBackBean mCommenCallBackBean) {
            }
        };
        musicPresent.initCommitView();
    }


    @Override
    public void dobusiness(Context mContext, int position) {
        musicPresent.changeItem(position);
    }

    @Override
    protected void onResume() {
        try {
            // The service may not be bound yet when the activity resumes; any exception from
            // changeItem is swallowed so that resuming goes on.
            if (musicService!=null)
                musicPresent.changeItem(musicService.getIndex());
        } catch (Exception e) {}
    super.onResume();
    }

    @Override
    protected void onDestroy() {
        Logger.d("子类销毁");
        super.onDestroy();
    }


}
