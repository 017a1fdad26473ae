package com.example.threelibrary.mysqlMp3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The download records of the older mp3 downloader. Mp3DownActivity reads them on the UI thread
 * with no try/catch, so reading never throws: a failure gives an empty list.
 */
public class Mp3downDBController extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "mp3down";

    public Mp3downDBController(Context context) {
        super(context, "mp3down.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY, name VARCHAR, url VARCHAR, path VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Mp3downModel> getAllTasks() {
        List<Mp3downModel> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name, url, path FROM " + TABLE_NAME, null)) {
            while (c.moveToNext()) {
                list.add(new Mp3downModel(c.getString(0), c.getString(1), c.getString(2)));
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return list;
    }
}
