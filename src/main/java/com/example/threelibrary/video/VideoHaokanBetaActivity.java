package com.example.threelibrary.video;

/** 审核模式下的短视频播放页，同 VideoHaokanActivity */
public class VideoHaokanBetaActivity extends VideoHaokanActivity {
}
