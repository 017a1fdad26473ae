package com.example.threelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.adapter.PictureImageGridAdapter;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrania.kanxi.LocalServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: runs PictureSelector's picker (and the crop screen it opens) from the intent a screen started. */
public final class PickerUi {
    private PickerUi() {
    }

    /**
     * Picks the files in the picker the screen started, which runs from the manifest: its grid lists them as the
     * media store would (the host's store is empty, so the test adds them to it, serves their content and hands them
     * to the grid), a tap checks each, 完成 makes the picker's own result (where it crops, after the crop screen it
     * opened has saved the crop), which goes back to the screen through the intent it started.
     */
    @SuppressWarnings("unchecked")
    public static void pick(Activity screen, int requestCode, String mimeType, long duration, File... files) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertNotNull(app.getPackageManager().resolveActivity(started.intent, 0));
        Class<Activity> pickerClass = (Class<Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(pickerClass, started.intent).setup().get();
        ArrayList<LocalMedia> gallery = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
            row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            Uri uri = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(f);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            gallery.add(LocalMedia.parseLocalMedia(ContentUris.parseId(uri), uri.toString(), f.getPath(), f.getName(), "Camera", duration,
                    mimeType.startsWith("video") ? 2 : 1, mimeType, 64, 48, f.length(), 1, f.lastModified() / 1000));
        }
        RecyclerView list = picker.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        ((PictureImageGridAdapter) list.getAdapter()).bindData(gallery);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 1; i <= files.length; i++) { // child 0 is the camera tile
            list.getChildAt(i).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        }
        Thread.sleep(800); // the picker takes a tap within 0.8 s (wall clock) of its opening for a double click
        boolean weChat = picker instanceof PictureSelectorWeChatStyleActivity; // its 完成 sits in the title bar
        picker.findViewById(weChat ? com.luck.picture.lib.R.id.picture_right : com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        ShadowActivity.IntentForResult next = shadowOf(picker).peekNextStartedActivityForResult();
        if (next != null && next.requestCode == UCrop.REQUEST_CROP) {
            crop(picker, shadowOf(picker).getNextStartedActivityForResult());
        }
        waitFor(picker::isFinishing);
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The crop screen: once the picture has loaded its ✓ shows, a tap saves the crop, the result goes back to the picker. */
    private static void crop(Activity picker, ShadowActivity.IntentForResult toCrop) {
        assertEquals(UCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        assertNotNull(picker.getPackageManager().resolveActivity(toCrop.intent, 0)); // declared in the manifest
        Activity crop = Robolectric.buildActivity(UCropActivity.class, toCrop.intent).setup().get();
        waitFor(() -> crop.findViewById(com.luck.picture.lib.R.id.menu_crop) != null);
        crop.findViewById(com.luck.picture.lib.R.id.menu_crop).performClick();
        waitFor(crop::isFinishing);
        assertEquals(String.valueOf(UCrop.getError(shadowOf(crop).getResultIntent())), Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(picker).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Waits, moving the clock so the screens' posted steps run. */
    private static void waitFor(BooleanSupplier done) {
        LocalServer.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }
}
