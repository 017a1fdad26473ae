/*
 * Plays one video address from the intent in the player layout that VideoYouKuActivity also uses.
 * It hides that layout's menu and more buttons. An empty address shows a toast and starts nothing.
 */
package com.example.threelibrary.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;

/** 播放一个视频地址：extras "title"、"videoUrl"（动态里的视频、网页里的视频） */
public class BigVideoActivity extends DActivity {
    public VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Minit(this);
        TrStatic.initToolbar(this, R.id.toolbar, true, getParamString("title"));
        // The layout is shared with VideoYouKuActivity, and these two controls get no handler on
        // this page.
        findViewById(R.id.video_menu).setVisibility(View.GONE);
        findViewById(R.id.video_more).setVisibility(View.GONE);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        String videoUrl = getParamString("videoUrl");
        if (StringUtils.isEmpty(videoUrl)) {
            TrStatic.toasty("视频地址为空");
            return;
        }
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops playback before teardown so the player releases the stream.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
