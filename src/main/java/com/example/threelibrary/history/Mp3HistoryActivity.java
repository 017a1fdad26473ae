/*
 * Hosts a MusicPresent in its history mode on the activity_mp3_xima layout. The presenter is given
 * the recycler view and an empty-list message before initCommitView is called. Item changes that
 * arrive through the inherited dobusiness hook are passed on to the presenter.
 */
package com.example.threelibrary.history;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.present.MusicPresent;

/** 听戏记录: the locally saved play history (table history) through MusicPresent's history mode. */
public class Mp3HistoryActivity extends DActivity {
    public MusicPresent musicPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mp3_xima);
        Minit(this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("听戏记录");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The presenter gets the inherited musicService as it stands at onCreate. Its callback
        // override is empty, so nothing the presenter reports through it reaches this screen.
        musicPresent = new MusicPresent(musicService, thisActivity, "history", 4, MusicPresent.TYPE_HISTORY, "") {
            @Override
            protected void callback(CommenCallBackBean bean) {
            }
        };
        // The recycler view and empty message are set before initCommitView, which is called last.
        musicPresent.recyclerView = findViewById(R.id.musiclist_recyclerview);
        musicPresent.recyclerView.setEmptyMsg("暂时没有播放记录");
        musicPresent.initCommitView();
    }

    @Override
    public void dobusiness(Context mContext, int index) {
        // The index is passed to MusicPresent.changeItem unchanged.
        musicPresent.changeItem(index);
    }
}
