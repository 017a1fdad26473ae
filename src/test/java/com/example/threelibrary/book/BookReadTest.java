/*
 * Drives book journeys through the real screens under Robolectric against LocalServer. The first
 * test searches for a book, opens its detail screen and reads a chapter in the paged reader. It
 * then checks that the chapter was saved to the shelf and is highlighted when the book is opened
 * again. Other tests check that a catalogue row opens the web reader, and that a folder built
 * through the API leads to its book. Each test first clears the AppManager activity stack, so the
 * screens it inspects are only ones it launched.
 */
package com.example.threelibrary.book;

import static com.obrania.kanxi.ContentUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.AppManager;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.search.SearchParentActivity;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.obrania.kanxi.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26: search a book, open it, read a chapter, come back to it; the catalogue opens the H5 reader. */
@RunWith(RobolectricTestRunner.class)
public class BookReadTest {

    @Before
    public void setUp() {
        // The server must be up before any screen issues its first request.
        LocalServer.ensureStarted();
        // Activities left on the stack by an earlier test would otherwise remain there into this
        // one.
        AppManager.getAppManager().getActivityStack().clear();
    }

    /**
     * Types the query, picks the 书籍 category, taps the title bar's right button to search and taps
     * the result row. It fails unless the activity that follows is BookDetailActivity, and both
     * the first and second visits in the reading test use it.
     */
    private static BookDetailActivity searchAndOpen() throws Exception {
        SearchParentActivity search = start(SearchParentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchParentActivity.class));
        search.commonTitleBar.etSearchHint.setText("戏曲");
        find(search.getWindow().getDecorView(), "书籍").performClick();
        search.commonTitleBar.tvRight.performClick();
        row(search, "戏曲故事精选").performClick();
        Activity detail = next();
        assertTrue(detail instanceof BookDetailActivity);
        return (BookDetailActivity) detail;
    }

    @Test
    public void readAChapterAndComeBackToIt() throws Exception {
        BookDetailActivity detail = searchAndOpen();
        // Waiting for the description ensures the detail data has arrived before the chapter rows
        // are looked up.
        waitFor(detail, "从经典剧目中选出的故事。");
        ((android.view.View) waitFor(detail, "第二章 穆桂英挂帅").getParent()).performClick();
        Activity reader = next();
        assertTrue(reader instanceof BookVerticalChapterActivityM);
        // The page indicator reads "1/3" once the chapter is loaded, which matches the three pages
        // the pager adapter holds.
        waitFor(reader, "1/3");
        ViewPager pages = reader.findViewById(R.id.vp_chapter);
        assertEquals(3, pages.getAdapter().getCount());
        // Switching to night mode relabels the same control 日间, which shows the toggle took
        // effect.
        find(reader.getWindow().getDecorView(), "夜间").performClick();
        waitFor(reader, "日间");
        find(reader.getWindow().getDecorView(), "返回").performClick();
        assertTrue(reader.isFinishing());

        // The chapter reaches the shelf without blocking the UI, so the test polls until a row
        // exists before checking it is ch-2.
        until(() -> shelfChapter() != null);
        assertEquals("ch-2", shelfChapter());
        BookDetailActivity again = searchAndOpen();
        TextView last = waitFor(again, "第二章 穆桂英挂帅");
        TextView first = waitFor(again, "第一章 花木兰替父从军");
        // On the second visit the last-read chapter is drawn red and the others black.
        assertEquals(Color.RED, last.getCurrentTextColor());
        assertEquals(Color.BLACK, first.getCurrentTextColor());
    }

    /**
     * Looks up the shelf Book keyed by the MD5 of "book-xiqu" followed by this device's uuid,
     * returning null while no row exists. Any database exception becomes an AssertionError,
     * because the lambda passed to until cannot throw checked exceptions.
     */
    private static String shelfChapter() {
        try {
            Book book = BaseApplication.dbBook.findById(Book.class, MD5Util.md5("book-xiqu" + TrStatic.getUuid()));
            return book == null ? null : book.chapter;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the tile the server's list names, as the home grid does. */
    private static Activity openTile(String listPath, String title) throws Exception {
        // Every tile in the server's list whose title matches is launched through
        // MixMethodWithBundle, with a null first argument and an empty bundle.
        for (LunBoItemBean tile : ResultUtil.getDataList(get(listPath), LunBoItemBean.class).getDataList()) {
            if (title.equals(tile.getTitle())) TrStatic.MixMethodWithBundle(null, tile, new Bundle());
        }
        return next();
    }

    @Test
    public void catalogueOpensTheChapterInTheWebReader() throws Exception {
        Activity catalogue = openTile("/getTopList?page=1", "戏曲故事");
        assertTrue(catalogue instanceof BookCatalogueActivity);
        row(catalogue, "第三章 窦娥冤").performClick();
        // The catalogue starts the web reader by intent instead of opening a native screen, so the
        // test checks the captured intent.
        Intent web = nextIntent();
        String url = web.getStringExtra("webUrl");
        // The URL must carry the bookDetail hash route and the chapter, book and detail type as
        // query parameters.
        assertTrue(url, url.contains("#/pages/book/bookDetail") && url.contains("chapterMId=ch-3")
                && url.contains("bookMId=book-xiqu") && url.contains("detailType=1204"));
    }

    @Test
    public void aBookAddedToMyBookListShowsInIt() throws Exception {
        // Logs in, then creates a folder with fun=1204 for that uuid and keeps the mId the server
        // returns.
        String uuid = login(null).getUuid();
        String folder = ResultUtil.getData(get("/createFolder?name=%E6%88%8F%E8%BF%B7%E4%B9%A6%E5%8D%95&fun=1204&uuid=" + uuid), SuperBean.class).getData().getmId();
        get("/insertFolderRelation?mIdListStr=" + folder + "&song_mId=book-changci&fun=1204&uuid=" + uuid);
        // The folder row appears inside the 我的书单 tile opened from the top list, and its book row
        // leads to the detail screen.
        row(openTile("/getTopList?page=1", "我的书单"), "戏迷书单").performClick();
        row(next(), "豫剧唱词集").performClick();
        assertTrue(next() instanceof BookDetailActivity);
    }
}
