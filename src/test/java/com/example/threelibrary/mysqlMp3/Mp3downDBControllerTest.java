/*
 * Checks with Robolectric that the mp3 download controller lists rows already in its mp3down
 * table. It reads them back through a second controller on the same context, and it checks that a
 * dropped table yields an empty list instead of an exception.
 */
package com.example.threelibrary.mysqlMp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Mp3downDBControllerTest {

    @Test
    public void listsTheOldDownloadsAndNeverThrows() {
        Context context = RuntimeEnvironment.getApplication();
        Mp3downDBController controller = new Mp3downDBController(context);
        // A fresh application database holds no download rows yet.
        assertTrue(controller.getAllTasks().isEmpty());

        SQLiteDatabase db = controller.getWritableDatabase();
        db.execSQL("INSERT INTO mp3down (name, url, path) VALUES (?, ?, ?)",
                new Object[]{"穆桂英挂帅", "http://127.0.0.1/a.mp3", "/sdcard/a.mp3"});
        // A new controller on the same context sees the row that was inserted through the first
        // controller's database handle.
        List<Mp3downModel> tasks = new Mp3downDBController(context).getAllTasks();
        assertEquals(1, tasks.size());
        assertEquals("穆桂英挂帅", tasks.get(0).getName());
        assertEquals("/sdcard/a.mp3", tasks.get(0).getPath());

        // Mp3DownActivity calls this on the UI thread with no try/catch: a broken table gives no rows.
        db.execSQL("DROP TABLE mp3down");
        // After the drop, the same call must return an empty list rather than throw.
        assertTrue(controller.getAllTasks().isEmpty());
    }
}
