/*
 * Maps the xUtils history table, keyed by a string mId that the caller supplies. Public column
 * fields hold the owner, hType, four yuliu text columns, two timestamps, display text, media info,
 * category, origin, historyTime and status. getList turns a raw cursor into objects by reflection:
 * it matches each field's @Column name against the cursor's columns, so any projection that uses
 * these column names can be read. Each row produces a new History, and the cursor is closed at the
 * end. For example, a cursor with mId, title and a NULL status gives an object with mId and title
 * set and status 0.
 */
package com.example.threelibrary.database.history;

import android.database.Cursor;

import com.example.threelibrary.model.BaseBean;
import com.orhanobut.logger.Logger;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Table(name = "history")
public class History extends BaseBean {
    @Column(name = "mId", isId = true, autoGen = false)
    public String mId;
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "hType")
    public int hType;
    @Column(name = "yuliu1")
    public String yuliu1;
    @Column(name = "yuliu2")
    public String yuliu2;
    @Column(name = "yuliu3")
    public String yuliu3;
    @Column(name = "yuliu4")
    public String yuliu4;
    @Column(name = "updated_at")
    public long updated_at;
    @Column(name = "created_at")
    public long created_at;
    @Column(name = "title")
    public String title;
    @Column(name = "summary")
    public String summary;
    @Column(name = "url")
    public String url;
    @Column(name = "coverImg")
    public String coverImg;
    @Column(name = "duration")
    public String duration;
    @Column(name = "cateGory")
    public String cateGory;
    @Column(name = "fromWhere")
    public String fromWhere;
    @Column(name = "historyTime")
    public String historyTime;
    @Column(name = "status")
    public int status;

    /**
     * Reads every row of a "select *" cursor into History objects by column name, then closes it.
     */
    public List<History> getList(Cursor cursor) {
        List<History> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                History h = new History();
                // getDeclaredFields covers only this class, so fields inherited from BaseBean are
                // never filled.
                for (Field field : History.class.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    // -1 marks a field with no @Column or a column missing from the cursor. Both
                    // are skipped, and so are NULL values, which leave the field at its Java
                    // default of null or 0.
                    int index = column == null ? -1 : cursor.getColumnIndex(column.name());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    // Only int and long get numeric reads. Every other field, which here is always
                    // a String, is read with getString.
                    if (field.getType() == int.class) {
                        field.setInt(h, cursor.getInt(index));
                    } else if (field.getType() == long.class) {
                        field.setLong(h, cursor.getLong(index));
                    } else {
                        field.set(h, cursor.getString(index));
                    }
                }
                list.add(h);
            }
        } catch (IllegalAccessException e) {
            Logger.e(e.toString());
        } finally {
            // The cursor is closed on every path, so callers must not use it after this call.
            cursor.close();
        }
        return list;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void sethType(int hType) {
        this.hType = hType;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getDuration() {
        return duration;
    }

    public String getCateGory() {
        return cateGory;
    }

    public void setCateGory(String cateGory) {
        this.cateGory = cateGory;
    }

    public void setHistoryTime(String historyTime) {
        this.historyTime = historyTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
