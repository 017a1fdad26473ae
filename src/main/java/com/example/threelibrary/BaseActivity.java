package com.example.threelibrary;

/** 与 DActivity 相同的基础页面（DebugInfoActivity 使用） */
public class BaseActivity extends DActivity {
}
