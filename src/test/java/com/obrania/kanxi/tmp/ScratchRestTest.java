package com.obrania.kanxi.tmp;

import static com.obrania.kanxi.ContentUi.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.example.threelibrary.AppManager;
import com.obrania.kanxi.ForFrameActivity;
import com.obrania.kanxi.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchRestTest {
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " shown=" + v.isShown() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void scratch() throws Exception {
        ShadowLog.stream = System.out;
        LocalServer.ensureStarted();
        AppManager.getAppManager().getActivityStack().clear();
        Bundle b = new Bundle();
        b.putInt("Frame_Key", 2020);
        b.putString("title", "文章");
        Activity a = start(ForFrameActivity.class, new Intent(RuntimeEnvironment.getApplication(), ForFrameActivity.class).putExtras(b));
        try { until(() -> false); } catch (AssertionError e) { }
        dump(a.getWindow().getDecorView(), "");
    }
}
