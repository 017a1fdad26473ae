/*
 * Walks the place hierarchy from ProvinceActivity down to CunActivity and joins 张庄村. With no user
 * stored, the join button shows a login toast and asks for the login screen. After VillageUi.login
 * stores a user, join shows a confirm prompt, and confirming toasts a welcome and finishes
 * CunActivity. The server then lists the village for that user, and a newly started HomeActivity
 * leads TrStatic to report it as the current village.
 */
package com.obrania.kanxi.cun;

import static com.obrania.kanxi.cun.VillageUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.TrStatic;
import com.obrania.kanxi.HomeActivity;
import com.obrania.kanxi.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4: walk 省 → 市 → 县 → 乡 → 村 and join a village (login gate, confirm, /inCun, event 10009). */
@RunWith(RobolectricTestRunner.class)
public class VillageJoinTest {
    @Before
    public void setUp() {
        LocalServer.ensureStarted();
    }

    @Test
    public void walkTheHierarchyAndJoinAVillage() throws Exception {
        // Each place click opens the next level, and screen is replaced by it; after the town the
        // screen is the village list.
        Activity screen = start(ProvinceActivity.class, new Intent().putExtras(new Bundle()));
        for (String place : new String[]{"河南省", "开封市", "兰考县", "城关镇"}) {
            row(screen, place).performClick();
            screen = next();
        }
        assertTrue(screen instanceof CunActivity);
        waitFor(screen, "李寨村");

        // logged out: the join button sends to the login screen
        find(row(screen, "张庄村"), "加入").performClick();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        Intent login = nextIntent();
        // The login screen is only checked by its action string, since the intent is implicit.
        assertEquals("android.intent.action.d.ChooseLoginActivity", login.getAction());

        // Stores a logged-in user, so the same join button now leads to the confirm prompt.
        UserInfo user = login();
        find(row(screen, "张庄村"), "加入").performClick();
        assertNotNull(waitFor(screen, "是否要加入张庄村"));
        find(screen.getWindow().getDecorView(), "确定加入").performClick();
        until(() -> "欢迎加入——张庄村".equals(ShadowToast.getTextOfLatestToast()));
        // Copied into a variable that is not reassigned, so the lambda below can capture it.
        Activity cun = screen;
        until(cun::isFinishing);
        assertTrue(get("/myCunList?uuid=" + user.getUuid()).contains("cun-zhangzhuang"));
        // the home screen refreshes the app's own village list
        start(HomeActivity.class, new Intent());
        // Polled, because the current village id only changes once the home screen's list request
        // completes.
        until(() -> "cun-zhangzhuang".equals(TrStatic.getNowCunMId()));
    }
}
