package com.example.threelibrary.circle;

/**
 * 圈子动态（ForFrameActivity 2005）：一个圈子 mId 的动态列表，与 TongmingQuanziFragment 是同一个页面
 * （/tongmingSquareList 按 secondCategoryMId 取动态，/tongmingSquareDetail 取圈子头部）。
 */
public class QuanziFragment extends TongmingQuanziFragment {
}
