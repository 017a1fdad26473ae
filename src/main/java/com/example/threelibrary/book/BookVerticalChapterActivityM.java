/*
 * Shows the pages of one chapter in a ViewPager, with a menu bar that offers back and a night-mode
 * toggle. onCreate reads the ComicBean extra only for a first title, wires the listeners, then
 * calls getChapter. getChapter requests the pages for the inherited mId. On success the title is
 * replaced with the chapter name and the pager jumps past the pages in prelist. The page counter
 * is then set and mId is cached under "book_1". The night toggle keeps its state in isNight and
 * shows or hides the v_night_mask view.
 */
package com.example.threelibrary.book;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.book.bean.ComicBean;
import com.example.threelibrary.book.bean.PreloadChapters;
import com.example.threelibrary.book.view.ReaderMenuLayout;
import com.example.threelibrary.book.view.SwitchNightRelativeLayout;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 章节阅读页：{NPI}/book/getChapter 取本章的图片页，ChapterViewpagerAdapter 翻页；记下上次阅读的章节
 */
public class BookVerticalChapterActivityM extends DActivity {

    ViewPager viewPager;
    ReaderMenuLayout menuLayout;
    SwitchNightRelativeLayout switchNight;
    ChapterViewpagerAdapter adapter;
    ComicBean comicBean;
    boolean isNight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_vertical_chapter);
        Minit(this);
        comicBean = (ComicBean) getIntent().getSerializableExtra("comicBean");
        viewPager = findViewById(R.id.vp_chapter);
        menuLayout = findViewById(R.id.rl_menu);
        switchNight = findViewById(R.id.rl_switch_night);
        adapter = new ChapterViewpagerAdapter(thisActivity);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: index 0 of 12 pages shows "1/12".
                getTextView(R.id.tv_page).setText((position + 1) + "/" + adapter.getCount());
            }
        });
        // Without the extra, the title keeps the layout's default text until the chapter response
        // sets the chapter name.
        if (comicBean != null) {
            getTextView(R.id.tv_chapter_title).setText(comicBean.getName());
        }
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_switch_night).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with the value of isNight from before the toggle.
                switchNight.setVisibility(View.GONE, isNight);
                isNight = !isNight;
                findViewById(R.id.v_night_mask).setVisibility(isNight ? View.VISIBLE : View.GONE);
                getTextView(R.id.tv_switch_night).setText(isNight ? "日间" : "夜间");
            }
        });
        menuLayout.setVisibility(View.VISIBLE);
        getChapter();
    }

    public void getChapter() {
        // The popup is dismissed in onFinished.
        loading.show();
        RequestParams requestParams = TrStatic.getParams(TrStatic.NPI + "/book/getChapter");
        // The same mId is written to the cache once the load succeeds.
        requestParams.addQueryStringParameter("mId", mId);
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int code) {
                ResultBean<PreloadChapters> resultBean = ResultUtil.getData(result, PreloadChapters.class);
                // A null data payload shows the server's msg and leaves the pager with whatever it
                // held before.
                if (resultBean.getData() == null) {
                    TrStatic.toasty(resultBean.getMsg());
                    return;
                }
                // The same JSON is parsed a second time as a SuperBean to read the chapter name.
                SuperBean chapter = ResultUtil.getData(result, SuperBean.class).getData();
                getTextView(R.id.tv_chapter_title).setText(chapter.getName());
                adapter.setDatas(resultBean.getData());
                // Jumps to index prelist.size(). With 5 pages in prelist the reader lands on index
                // 5, shown as "6/…".
                viewPager.setCurrentItem(resultBean.getData().getPrelist().size());
                // Set directly because ViewPager may not call onPageSelected when the index does
                // not change, for example when an empty prelist keeps index 0.
                getTextView(R.id.tv_page).setText((viewPager.getCurrentItem() + 1) + "/" + adapter.getCount());
                // 上次阅读的章节，书籍详情页目录据此标红
                TrStatic.putCacheStr("book_1", mId);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request only the toast is shown, and the pager keeps its earlier
                // pages.
                TrStatic.toasty("章节加载失败，请检查网络后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                loading.dismiss();
            }
        });
    }

    @Override
    public void dobusiness(Context mContext, int position) {
    }
}
