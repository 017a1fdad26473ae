/*
 * Exercises the village home, ForFrameActivity with Frame_Key 2012, against the local server
 * through VillageUi's helpers. The first test joins village 501 over the API and opens the page by
 * its mId. It checks that this village's post is listed and another post is not, likes the post,
 * confirms both the on-screen count and the server's islike flag, and then follows the members
 * tile to CunminListActivity. The second test walks the province screens to the village, posts
 * through PublichCunCircleActivity and its loading screen, and checks the new text on the server
 * and on a freshly opened village page.
 */
package com.obrania.kanxi.cun;

import static com.obrania.kanxi.cun.VillageUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.circle.PublichLoadingActivity;
import com.example.threelibrary.model.UserInfo;
import com.obrania.kanxi.CunminListActivity;
import com.obrania.kanxi.ForFrameActivity;
import com.obrania.kanxi.LocalServer;
import com.obrania.kanxi.PublichCunCircleActivity;
import com.obrania.kanxi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J6: the village home (ForFrame 2012) opened by mId as search results open it; like a post; the members tile; 发动态. */
@RunWith(RobolectricTestRunner.class)
public class CunHomeTest {
    /**
     * The post expected in cun-zhangzhuang's feed; the second test uses it as the sign that the
     * feed has loaded.
     */
    private static final String POST = "今晚张庄村戏台唱《花木兰》，大家都来看！";

    @Before
    public void setUp() {
        LocalServer.ensureStarted();
    }

    @Test
    public void villageHomeShowsItsFeedAndTakesALike() throws Exception {
        UserInfo user = login();
        get("/inCun?cunId=501&relationType=1&uuid=" + user.getUuid());
        Bundle bundle = new Bundle();
        bundle.putString("queryCunMId", "cun-zhangzhuang");
        bundle.putString("title", "张庄村");
        bundle.putInt("Frame_Key", 2012);
        Activity home = start(ForFrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForFrameActivity.class).putExtras(bundle));

        View post = row(home, POST);
        // A post that must not be listed here, showing that the feed is limited to this village.
        assertNull(find(home.getWindow().getDecorView(), "蒲剧《窦娥冤》，老艺人唱得真好。"));
        TextView likes = post.findViewById(R.id.likes_total);
        // The count is read before the click; e.g. "4" must read "5" at once, since the assertion
        // runs before any server reply.
        int before = Integer.parseInt(likes.getText().toString());
        find(post, "点赞").performClick();
        assertEquals("" + (before + 1), likes.getText().toString());
        // The like must also reach the server: the village list, fetched as this user, is polled
        // until it reports islike 1.
        until(() -> {
            try {
                return get("/squareList?page=1&queryCunId=cun-zhangzhuang&uuid=" + user.getUuid()).contains("\"islike\":1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        ((View) waitFor(home, "村民").getParent()).performClick();
        Activity members = next();
        assertTrue(members instanceof CunminListActivity);
        waitFor(members, user.getNickname());
    }

    @Test
    public void postFromAVillagePageFoundThroughTheProvinces() throws Exception {
        UserInfo user = login();
        Activity screen = start(ProvinceActivity.class, new Intent().putExtras(new Bundle()));
        // Each row click starts the next level's screen; next() builds it, and screen then holds
        // the deepest one.
        for (String place : new String[]{"河南省", "开封市", "兰考县", "城关镇"}) {
            row(screen, place).performClick();
            screen = next();
        }
        row(screen, "张庄村").performClick();
        // The village row sends an intent that is resolved through the package manager to check
        // that it targets ForFrameActivity.
        Intent toVillage = nextIntent();
        assertEquals(ForFrameActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(toVillage, 0).activityInfo.name);
        Activity village = start(ForFrameActivity.class, toVillage);
        waitFor(village, POST);
        village.findViewById(R.id.write).performClick();
        Activity publish = next();
        assertTrue(publish instanceof PublichCunCircleActivity);
        assertEquals("张庄村", ((TextView) publish.findViewById(R.id.tag_type_title)).getText().toString());
        String text = "村里今晚有戏 " + user.getUuid();
        ((EditText) publish.findViewById(R.id.publish_circle_edit)).setText(text);
        publish.findViewById(R.id.submit).performClick();
        // Submitting starts the loading screen for a result; the test builds that screen itself
        // from the same intent.
        Intent toLoading = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity loading = start(PublichLoadingActivity.class, toLoading);
        until(loading::isFinishing);
        // Hands the loading screen's result back to the publish screen, as the system would when
        // it finishes.
        shadowOf(publish).receiveResult(toLoading, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        assertEquals("发布完毕", ShadowToast.getTextOfLatestToast());
        assertTrue(get("/squareList?page=1&queryCunId=cun-zhangzhuang").contains(text));
        // A new page opened from the same intent must list the new post, so the feed is read again
        // from the server.
        waitFor(start(ForFrameActivity.class, toVillage), text);
    }
}
