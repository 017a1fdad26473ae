package com.obrania.kanxi.tabmain;

import com.example.threelibrary.fragment.UserSettingFragment;

/**
 * 首页 tab “我”：即个人设置页 UserSettingFragment（ForFrameActivity 2029 打开的同一页面）。
 */
public class UserFragment extends UserSettingFragment {
}
