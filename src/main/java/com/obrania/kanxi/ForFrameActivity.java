/*
 * Hosts one fragment chosen by the integer Frame_Key in the incoming paramBundle, acting as a
 * shared shell for many screens. onCreate can show a titled toolbar, maps the key to a fragment
 * through a chain of checks with getForFragment as the fallback, and gives that fragment the whole
 * bundle, with mId and frame added, as its arguments. Without a bundle, or when no fragment
 * matches, the container stays empty.
 */
package com.obrania.kanxi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obrania.kanxi.space.SpaceFragment;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.circle.KanxiQuanziFragment;
import com.example.threelibrary.circle.QuanziFragment;
import com.example.threelibrary.circle.SquareFragment;
import com.example.threelibrary.circle.ZhoubianQuanziFragment;
import com.example.threelibrary.news.NewsListFragment;
import com.example.threelibrary.photo.PhotoCategoryWrapFragment;
import com.example.threelibrary.photo.PhotosListFragment;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.visitor.TomeFragment;
import com.example.threelibrary.visitor.VisitorCategoryWrapFragment;

/**
 * 【框架】【通用】Activity，根据 Frame_Key 展示对应的 Fragment
 */
public class ForFrameActivity extends DActivity {

  public String mId = null;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_for_frame);
    Minit(this);
    getResources();
    hasEvenBus = true;

    // 拦截传递来的值，根据 param 展示对应的 FRAGMENT
    if (null != paramBundle) {
      // 标题是否显示 // Toolbar相关
      if (null == paramBundle.getString("showFrameTitle") && null != paramBundle.getString("title")) {
        // The toolbar is set up only when a title is given and showFrameTitle is absent; any value
        // of showFrameTitle skips this step.
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        TrStatic.initToolbar(this, R.id.toolbar,true,paramBundle.getString("title"));
      }
      // getInt returns 0 when Frame_Key is missing, and no branch below matches 0, so that case
      // falls through to getForFragment.
      int frameKey = paramBundle.getInt("Frame_Key");
      mId = paramBundle.getString("mId");
      paramBundle.putString("mId",mId);
      // mId and the key are written back into the bundle so that the chosen fragment can read them
      // from its arguments.
      paramBundle.putInt("frame",frameKey);
      Fragment fragment = null;
      // The checks are separate ifs on distinct values, so at most one of them assigns fragment.
      if(2004==frameKey){
        fragment = new SquareFragment();
      }
      if(2005==frameKey){
        fragment = new QuanziFragment();
      }
      if(200501==frameKey){
        fragment = new ZhoubianQuanziFragment();
      }


      /***********************************相册 */
      if(2010==frameKey){
        // 没有 mId 时沿用传入的 albumMId，否则用 mId 作为 albumMId
        if(StringUtils.isEmpty(paramBundle.getString("mId"))){
          paramBundle.putString("albumMId",paramBundle.getString("albumMId"));
        }else{
          paramBundle.putString("albumMId",paramBundle.getString("mId"));
        }
        fragment = new PhotosListFragment();
      }
      /***********************************游客模式 */
      if(2013==frameKey){
        fragment = new VisitorCategoryWrapFragment();
      }
      if(2014==frameKey){
        fragment = new TomeFragment();
      }

      if(2012==frameKey){
        fragment = new CunDetailFragment();
      }
      /*********************************** 动态详情 */
      if(2015==frameKey){
        fragment = new DongTaiDetailFragment();
      }
      /***********************************图片列表父Fragment */
      if(2009==frameKey){
        fragment = new PhotoCategoryWrapFragment();
      }
      /***********************************卡西驿站 */
      if(200502==frameKey){
        fragment = new KanxiQuanziFragment();
      }
      /***********************************个人中心 */
      if(2011==frameKey){
        fragment = new SpaceFragment();
      }

      /***********************************文章 */
      if(2020==frameKey){
        fragment = new NewsListFragment();
      }

      if(null==fragment){
        fragment = getForFragment(frameKey);
      }
      if(null==fragment){
        // Ends onCreate with a toast and an empty container instead of adding anything.
        TrStatic.toasty("缺少页面，请联系管理员"); return;
      }
      fragment.setArguments(paramBundle);
      // On recreation the fragment manager restores the fragment added earlier, so adding it again
      // would stack a duplicate.
      if (null == savedInstanceState) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void dobusiness(Context mContext, int position) {

  }
}
