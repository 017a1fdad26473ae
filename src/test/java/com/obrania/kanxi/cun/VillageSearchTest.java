/*
 * Drives searching from the tag picker, SearchCategoryActivity. Tapping its search field opens
 * SearchParentActivity. There, a village name must list the village, an unknown name must show the
 * empty-result message, and, under the 乡镇 tab, a town search must lead through its row to
 * CunActivity listing that town's villages. Finally, picking a tag on the picker must finish it.
 */
package com.obrania.kanxi.cun;

import static com.obrania.kanxi.cun.VillageUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.example.threelibrary.search.SearchParentActivity;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.obrania.kanxi.LocalServer;
import com.obrania.kanxi.R;
import com.obrania.kanxi.SearchCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9: search from the tag picker: a village by name, a name that doesn't exist, a town (→ its villages); pick a tag. */
@RunWith(RobolectricTestRunner.class)
public class VillageSearchTest {
    @Before
    public void setUp() {
        LocalServer.ensureStarted();
    }

    /**
     * Types into the title bar's search field and taps its right-hand view to run the search on
     * the given screen.
     */
    private static void search(Activity screen, String text) {
        CommonTitleBar bar = screen.findViewById(R.id.commonTitleBar);
        bar.etSearchHint.setText(text);
        bar.tvRight.performClick();
    }

    @Test
    public void searchVillagesAndTowns() throws Exception {
        SearchCategoryActivity picker = start(SearchCategoryActivity.class, new Intent().putExtras(new Bundle()));
        waitFor(picker, "豫剧圈");
        ((CommonTitleBar) picker.findViewById(R.id.commonTitleBar)).etSearchHint.performClick();
        Activity screen = next();
        assertTrue(screen instanceof SearchParentActivity);

        search(screen, "张庄");
        waitFor(screen, "张庄村");
        // A name with no match must show the empty-result message, not leave the earlier results
        // on screen.
        search(screen, "没有这个村");
        assertNotNull(waitFor(screen, "没有搜索到你要的内容吆,请换一个搜索词重新搜索。或者你可以反馈给客服吆。"));

        // Switches to the town tab so the next search matches towns instead of villages.
        find(screen.getWindow().getDecorView(), "乡镇").performClick();
        search(screen, "城关");
        // Town rows show the county and the town joined by " · ", so the row is found by that
        // combined text.
        row(screen, "兰考县  ·  城关镇").performClick();
        Intent town = nextIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(town, 0);
        assertEquals(CunActivity.class.getName(), target.activityInfo.name);
        Activity villages = start(CunActivity.class, town);
        // The village list comes from the town's intent, so it shows a village of 城关镇.
        waitFor(villages, "李寨村");

        // Back on the picker, choosing a tag must finish it.
        row(picker, "豫剧圈").performClick();
        assertTrue(picker.isFinishing());
    }
}
