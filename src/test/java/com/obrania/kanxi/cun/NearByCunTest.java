package com.obrania.kanxi.cun;

import static com.obrania.kanxi.cun.VillageUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.EventUtil;
import com.obrania.kanxi.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: the nearby list shows the server's villages; picking one sends event 10012 and closes. */
@RunWith(RobolectricTestRunner.class)
public class NearByCunTest {
    private SuperBean picked;

    @Subscribe
    public void onEvent(EventUtil event) {
        if (event.getTypeCode() == 10012) picked = (SuperBean) event.getData();
    }

    @Before
    public void setUp() {
        LocalServer.ensureStarted();
    }

    @Test
    public void pickANearbyVillage() {
        NearByCunActivity screen = start(NearByCunActivity.class, new Intent());
        EventBus.getDefault().register(this);
        try {
            waitFor(screen, "张庄村");
            row(screen, "东张村").performClick();
            until(() -> picked != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("cun-dongzhang", picked.getmId());
        assertTrue(screen.isFinishing());
    }
}
