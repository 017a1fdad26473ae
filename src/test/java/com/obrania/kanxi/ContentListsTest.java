/*
 * Exercises content screens end to end under Robolectric against the shared LocalServer. The
 * covered screens are the show detail page and its circle link, each list named by the server's
 * getCategory and getTopList tiles, paging the troupe list to its end, and deleting from my works
 * and my collections. openTile reads a server list and drains pending start intents. It then hands
 * the matching tile to TrStatic.MixMethodWithBundle as the home grid does, and builds whichever
 * screen that call requested.
 */
package com.obrania.kanxi;

import static com.obrania.kanxi.ContentUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.AppManager;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.obrania.kanxi.mingjue.MingjueDetailActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J3, J23, J25: show detail, the server-named content lists, my works and my collections. */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {

    @Before
    public void setUp() {
        LocalServer.ensureStarted();
        AppManager.getAppManager().getActivityStack().clear(); // screens of earlier tests in this JVM
    }

    /** Opens the tile the server's list (/getCategory, /getTopList) names, as the home grid's MixFun does. */
    private static Activity openTile(String listPath, String title) throws Exception {
        // Tiles come from the live server list, so a title missing there fails with an
        // AssertionError.
        List<LunBoItemBean> tiles = ResultUtil.getDataList(get(listPath), LunBoItemBean.class).getDataList();
        for (LunBoItemBean tile : tiles) {
            if (title.equals(tile.getTitle())) {
                while (nextIntent() != null) ; // screens asked for before this tap
                // The tile alone decides which screen starts; next() then builds the activity this
                // call requested.
                TrStatic.MixMethodWithBundle(null, tile, new Bundle());
                return next();
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The title the screen's toolbar shows. */
    private static String title(Activity screen) {
        // String.valueOf turns a null toolbar title into the text null, so a missing title fails
        // the equals check instead of throwing.
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void showDetailShowsTheShowAndOpensItsCircle() throws Exception {
        SuperBean show = new SuperBean();
        show.setmId("show-mulan");
        // Only the mId is set; the info screen fetches the rest from the server.
        TrIntent.goKanxiInfo(show);
        Activity info = next();
        assertTrue(info instanceof KanxiInfoActivity);
        waitFor(info, "张庄村戏台");
        waitFor(info, "常派经典，讲述花木兰替父从军的故事。"); // the summary, beside the show's times
        // The time view's text is compared after trimming.
        assertEquals("每周六晚 7:30", ((TextView) info.findViewById(R.id.tv_time)).getText().toString().trim());
        waitFor(info, "豫剧《穆桂英挂帅》");

        info.findViewById(R.id.fl_open_book).performClick();
        // The circle link's intent is checked directly instead of being built: it must carry frame
        // key 200502 and the show's mId.
        Intent circle = nextIntent();
        assertEquals("android.intent.action.d.ForFrameActivity", circle.getAction());
        assertEquals(200502, circle.getIntExtra("Frame_Key", 0));
        assertEquals("show-mulan", circle.getStringExtra("mId"));
    }

    @Test
    public void homeTilesOpenEachListWithTheServersItems() throws Exception {
        // Each row holds the list path, the tile title, an item the opened list must show, and the
        // toolbar title it must have.
        String[][] tiles = {
                {"/getCategory", "名角", "常香玉", "名角风采"},
                {"/getCategory", "戏曲新闻", "兰考县举办首届乡村戏曲大赛", "戏曲新闻"},
                {"/getCategory", "戏曲片段", "《花木兰》刘大哥讲话理太偏", "戏曲片段"},
                {"/getCategory", "更多", "我的作品", "更多"},
                {"/getTopList", "文章", "送戏下乡：百场演出进村庄", "文章"},
        };
        for (String[] t : tiles) {
            // openTile drains earlier intents, so each tile opens its own screen even though the
            // loop never finishes activities.
            Activity list = openTile(t[0], t[1]);
            waitFor(list, t[2]);
            assertEquals(t[3], title(list));
        }

        // 三农 opens a category list; a row there opens a sub-list, whose article row opens a
        // SuperDetailActivity.
        Activity sannong = openTile("/getCategory", "三农");
        assertEquals("三农", title(sannong));
        row(sannong, "种植技术").performClick();
        sannong = next();
        assertEquals("种植技术", title(sannong));
        row(sannong, "小麦春季田间管理要点").performClick();
        assertTrue(next() instanceof SuperDetailActivity);

        row(openTile("/getCategory", "民间艺术"), "剪纸").performClick();
        waitFor(next(), "戏曲人物剪纸");

        row(openTile("/getCategory", "圈子"), "戏曲圈").performClick();
        row(next(), "豫剧圈").performClick();
        // The circle screen shows 发动态 in its own bar.
        waitFor(next(), "发动态"); // the circle's own bar: title, back, 发动态
        Activity square = openTile("/getCategory", "看戏圈");
        waitFor(square, "发动态");
        // 看戏圈 shows the same square content, but with the standard toolbar hidden.
        assertFalse(square.findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void troupeListPagesToItsEndAndOpensATroupesShows() throws Exception {
        Activity list = openTile("/getCategory", "戏台班子");
        assertEquals("戏台班子", title(list));
        View troupe = row(list, "兰考县豫剧团");
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Item count before paging, used to show that loading beyond the end adds nothing.
        int count = rv.getAdapter().getItemCount();
        RefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        // The first load-more is awaited until the layout is finishing or leaves the footer state;
        // the second only until it leaves the footer state.
        refresh.autoLoadMore();
        until(() -> refresh.getState().isFinishing || !refresh.getState().isFooter);
        refresh.autoLoadMore();
        until(() -> !refresh.getState().isFooter);
        assertEquals(count, rv.getAdapter().getItemCount());

        troupe.performClick();
        Activity shows = next();
        assertTrue(shows instanceof MingjueDetailActivity);
        waitFor(shows, "豫剧《花木兰》");
    }

    @Test
    public void myWorksDeletesADraftAndAnEmptyListSaysSo() throws Exception {
        // Logs in the seeded user whose works include the draft.
        login("13800000001");
        Activity works = openTile("/getTopList", "我的作品");
        View draft = row(works, "《花木兰》观后感（草稿）");
        find(draft, "删除").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), "删除").performClick();
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's own works list for that user no longer contains the draft.
        assertFalse(get("/myList?page=1&uuid=u-laowang").contains("观后感"));
        // The draft's row now shows a published work: no row left offers 删除.
        until(() -> find(works.getWindow().getDecorView(), "《花木兰》观后感（草稿）") == null);
        waitFor(works, "今晚张庄村戏台唱《花木兰》，大家都来看！");
        assertNull(find(works.getWindow().getDecorView(), "删除"));

        // login(null) switches to a user with no works, whose list shows 未有作品.
        login(null);
        waitFor(openTile("/getTopList", "我的作品"), "未有作品");
    }

    @Test
    public void myCollectionsDeleteAnItem() throws Exception {
        // Collects news-2 for this user directly on the server, so the collections screen has an
        // item to delete.
        String uuid = login(null).getUuid();
        get("/newcollect?collectId=news-2&collectType=3&uuid=" + uuid);
        Activity collections = openTile("/getTopList", "我的收藏");
        View item = row(collections, "送戏下乡：百场演出进村庄");
        find(item, "删除").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), "删除").performClick();
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's collection list for this uuid must no longer contain news-2 after the
        // confirmed delete.
        assertFalse(get("/collectList?page=1&uuid=" + uuid).contains("news-2"));
        assertNotNull(collections);
    }
}
