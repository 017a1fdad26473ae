package com.obrania.kanxi.tabmain;

import com.example.threelibrary.circle.SquareFragment;

/**
 * 首页 tab “看戏圈”：广场动态（SquareFragment，标题取参数 title）。
 */
public class MySquareFragment extends SquareFragment {
}
