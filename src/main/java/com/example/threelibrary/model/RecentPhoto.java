/*
 * A titled list of Photo items; getPhotoList returns the stored list, null if never set.
 */
package com.example.threelibrary.model;

import java.util.List;

public class RecentPhoto extends BaseBean {
    private String title;
    private List<Photo> photoList;

    public String getTitle() {
        return title;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }
}
