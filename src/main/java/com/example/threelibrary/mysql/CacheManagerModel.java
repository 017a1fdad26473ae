/*
 * One row of the cache_manager table: key is the primary key and is never generated, so each row
 * must be built with its key, while value holds the cached String.
 */
package com.example.threelibrary.mysql;

import com.example.threelibrary.model.BaseBean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "cache_manager")
public class CacheManagerModel extends BaseBean {
    @Column(name = "key", isId = true, autoGen = false)
    private String key;
    @Column(name = "value")
    private String value;

    public CacheManagerModel() {
    }

    public CacheManagerModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
