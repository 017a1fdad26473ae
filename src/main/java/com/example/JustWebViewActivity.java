package com.example;

/** 普通网页页面，同 NormalWebViewActivity（标题也可用 "webTitle"） */
public class JustWebViewActivity extends NormalWebViewActivity {
}
