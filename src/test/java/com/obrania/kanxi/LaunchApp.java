package com.obrania.kanxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (mvn -q test-compile exec:exec@run-app): starts the stand-in server unless one runs,
 * launches the manifest's launcher as a person would, prints what each screen shows (and a showing dialog), follows
 * the screens the app opens until HomeActivity, and writes a screenshot. -Dapp.accept=true presses the privacy
 * dialog's agree button (each start is a fresh install, so the dialog shows every time).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        try (Socket running = new Socket("127.0.0.1", LocalServer.PORT)) {
            System.out.println("using the server that answers on 127.0.0.1:" + LocalServer.PORT);
        } catch (IOException none) {
            LocalServer.ensureStarted();
        }
        String q = System.getProperty("app.qualifiers", "");
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        Dialog dialog = null;
        while (intent != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // as on a device, a screen that finishes in onCreate (the ad screens without an ad) is not resumed
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            activity = controller.get();
            // until the screen's server replies have arrived: what it shows stops growing for 2 s (at most 15 s)
            for (int shown = -1, same = 0, t = 0; same < 2 && t < 15; t++) {
                settle(1000);
                int now = lines(activity.getWindow().getDecorView(), 0).size();
                same = now == shown ? same + 1 : 0;
                shown = now;
            }
            System.out.println("app: " + app.getClass().getName() + ", activity: " + cls.getName());
            dump(activity.getWindow().getDecorView(), 1);
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && !dialog.isShowing()) dialog = null;
            if (dialog != null) {
                System.out.println("  dialog:");
                dump(dialog.getWindow().getDecorView(), 2);
                if (!Boolean.getBoolean("app.accept")) break;
                System.out.println("  pressing 同意 (-Dapp.accept=true)");
                dialog.findViewById(R.id.btn_enter).performClick();
                dialog = null;
            }
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            if (activity instanceof HomeActivity) break;
            intent = null;
            for (long end = System.currentTimeMillis() + 15000; intent == null && System.currentTimeMillis() < end; ) {
                settle(100);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        screenshot(activity, dialog);
    }

    /** Lets the main looper's clock run (delayed tasks) while xUtils' replies arrive on their threads. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** What the window shows: each shown text (class, #id, text) and each pager's page count, indented by depth. */
    private static List<String> lines(View view, int depth) {
        List<String> lines = new ArrayList<>();
        if (!view.isShown()) return lines;
        String pad = "  ".repeat(depth) + view.getClass().getSimpleName() + " #" + (view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "-") + ": ";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(pad + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            lines.add(pad + ((ViewPager) view).getAdapter().getCount() + " pages");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) lines.addAll(lines(group.getChildAt(i), depth + 1));
        }
        return lines;
    }

    private static void dump(View view, int depth) {
        for (String line : lines(view, depth)) System.out.println(line);
    }

    /** The activity's window, with a showing dialog drawn centred over a dimmed copy of it. */
    private static void screenshot(Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        String file = System.getProperty("app.screenshot", "target/app.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
