/*
 * Shows the items of one folder, opened from a song-sheet row that passes title and folder_mId.
 * The title goes to the toolbar, and folder_mId is placed into the folderItemList URL handed to a
 * MusicPresent, which builds the list view. Later calls keep the presenter's current item in step
 * with the music service, both on resume and through dobusiness.
 */
package com.example.threelibrary.songSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.present.MusicPresent;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class SongSheetDetailActivity extends DActivity {
    public boolean status;
    public MusicPresent musicPresent;
    private BaseRecyclerAdapter<XimaMp3> mAdapter;
    List<XimaMp3> collection = new ArrayList<>();
    public TextView title;
    private LinearLayoutManager linearLayoutManager;
    private boolean loadState = true;
    private String xima_name;
    public RecyclerView recyclerView;
    private String albumId="wuqu";
    private int page = 1;//默认从第一页开始加载
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mp3_xima);
        Minit(this, true);

        // The toolbar title is set only when parameters exist and hold a title; otherwise the
        // layout's default stays.
        if (paramBundle != null) {
            xima_name = paramBundle.getString("title");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (xima_name != null) {
            toolbar.setTitle(xima_name);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The folder id is appended to the URL as given, and the callback override is empty, so
        // presenter results cause nothing extra here.
        musicPresent = new MusicPresent(musicService, thisActivity, albumId, 4, "", TrStatic.API + "/folderItemList?folder_mId="+ getParamString("folder_mId")) {
            @Override
            protected void callback(final CommenCallBackBean commenCallBackBean) {
            }
        };
        musicPresent.initCommitView();
    }

    public void dobusiness(Context mContext, int index) {
        // Forwards the selected index straight to the presenter, which needs musicPresent to have
        // been built in onCreate.
        musicPresent.changeItem(index);
    }

    @Override
    protected void onResume() {
        // Any exception while syncing the current item is swallowed, so super.onResume still runs.
        try {
            if (musicService != null) {
                musicPresent.changeItem(musicService.getIndex());
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Logger.d("子类销毁");
        super.onDestroy();
    }
}
