package dbgacc;

import com.example.threelibrary.R;
import com.example.threelibrary.login.SettingActivity;
import com.obrania.kanxi.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void t() throws Exception {
        LocalServer.ensureStarted();
        ShadowLog.stream = System.out;
        com.example.threelibrary.model.UserInfo u = new com.example.threelibrary.model.UserInfo();
        com.example.threelibrary.util.SharedPreferenceUtil.putBean(org.robolectric.RuntimeEnvironment.getApplication(), "userinfo", com.example.threelibrary.util.ResultUtil.getData(
            new String(new java.net.URL("http://127.0.0.1:8866/appapi/userinfo?uuid=-1&tel=135" + (System.nanoTime()%100000000L) + "&password=pw").openStream().readAllBytes()), com.example.threelibrary.model.UserInfo.class).getData());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.no_qq).performClick();
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 300 && !s.findViewById(R.id.qq_wrap).isShown(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            if (i % 20 == 10) for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                if (e.getKey().getName().startsWith("Thread-")) { System.out.println("DBG " + e.getKey().getName()); for (StackTraceElement st : e.getValue()) System.out.println("DBG   " + st); }
            }
        }
        System.out.println("DBG ms=" + (System.currentTimeMillis() - t0) + " qq_wrap shown=" + s.findViewById(R.id.qq_wrap).isShown());
    }
}
