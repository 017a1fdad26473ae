/*
 * Reuses the opera player page but plays a supplied address directly, and falls back to the
 * inherited server lookup only when none is given.
 */
package com.example.threelibrary.video;

import android.os.Bundle;

import com.example.threelibrary.util.StringUtils;

/** 短视频播放页（TrIntent.toHaokanVideo）：直接播放 "videoUrl"，没有时向 "url" 取地址 */
public class VideoHaokanActivity extends VideoYouKuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because that call can reach play and saveHistory
        // synchronously, and they record historyType.
        historyType = "haokan";
        super.onCreate(savedInstanceState);
    }

    /**
     * Reached from the inherited onCreate whenever status is not "离线".
     */
    @Override
    public void getVideoUrl() {
        String videoUrl = getParamString("videoUrl");
        if (StringUtils.isEmpty(videoUrl)) {
            super.getVideoUrl();
        } else {
            play(videoUrl);
        }
    }
}
