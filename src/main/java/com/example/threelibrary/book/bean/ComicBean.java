/*
 * Holds the data for one comic: its id, cover images, tags, descriptive text, status, counts kept
 * as strings, and a list of chapter URLs. There are only getters, so values are filled by
 * deserialization. BookVerticalChapterActivityM receives this object as an intent extra and reads
 * only its name.
 */
package com.example.threelibrary.book.bean;

import com.example.threelibrary.model.BaseBean;
import java.util.List;

public class ComicBean extends BaseBean {
    private String mId;
    private String name;
    private String cover;
    private String hdImg;
    private List<String> tags;
    private String collections;
    private String summary;
    private String status;
    private String popularity;
    private String point;
    /**
     * One string per chapter. The field is null unless the source data provides it.
     */
    private List<String> chapters_url;

    public String getmId() {
        return mId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getHdImg() {
        return hdImg;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getCollections() {
        return collections;
    }

    public String getSummary() {
        return summary;
    }

    public String getStatus() {
        return status;
    }

    public String getPopularity() {
        return popularity;
    }

    public String getPoint() {
        return point;
    }

    public List<String> getChapters_url() {
        return chapters_url;
    }
}
