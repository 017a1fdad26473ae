/*
 * Wraps an xUtils DbManager as a key-value store over CacheManagerModel rows. Both methods catch
 * DbException, log it and carry on, so a read failure looks like a missing key and a failed write
 * is silent.
 */
package com.example.threelibrary.mysql;

import com.orhanobut.logger.Logger;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/** 键值缓存（表 cache_manager），BaseApplication.cacheController */
public class CacheManagerController {
    private final DbManager db;

    public CacheManagerController(DbManager db) {
        this.db = db;
    }

    /** 没有该键时返回 null */
    public String getCache(String key) {
        try {
            CacheManagerModel model = db.findById(CacheManagerModel.class, key);
            // A stored row whose value is null also returns null, so it cannot be told apart from
            // a missing key.
            return model == null ? null : model.getValue();
        } catch (DbException e) {
            Logger.e(e.toString());
            return null;
        }
    }

    /** 按键写入或覆盖 */
    public void relace(CacheManagerModel model) {
        try {
            db.replace(model);
        } catch (DbException e) {
            Logger.e(e.toString());
        }
    }
}
