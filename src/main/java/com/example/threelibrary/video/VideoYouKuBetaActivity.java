package com.example.threelibrary.video;

/** 审核模式（config.reviewed==1）下的戏曲视频播放页，同 VideoYouKuActivity */
public class VideoYouKuBetaActivity extends VideoYouKuActivity {
}
