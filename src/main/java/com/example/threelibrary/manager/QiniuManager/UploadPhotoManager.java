/*
 * Keeps one lazily created, process-wide instance that owns a single list of GrowPhotoBean
 * entries.
 */
package com.example.threelibrary.manager.QiniuManager;

import com.example.threelibrary.model.GrowPhotoBean;

import java.util.ArrayList;
import java.util.List;

/** The pictures (path, date, upload state) picked on the publish screens. */
public class UploadPhotoManager {
    private static UploadPhotoManager instance;
    private final List<GrowPhotoBean> uploadPicList = new ArrayList<>();

    public static synchronized UploadPhotoManager getInstance() {
        if (instance == null) instance = new UploadPhotoManager();
        return instance;
    }

    public List<GrowPhotoBean> getUploadPicList() {
        // Returns the live list, not a copy, so adds and removes by any caller change the shared
        // state; ArrayList itself is not synchronized.
        return uploadPicList;
    }
}
