/*
 * Data holder for an album: mId, name, summary, cover image and two boolean permission flags. Only
 * mId and name have setters here; the other fields stay null or false unless set some other way.
 */
package com.example.threelibrary.model;

public class AlbumBean extends BaseBean {
    private String mId;
    private String name;
    private String summary;
    private String coverImg;
    private boolean canSave;
    private boolean canDel;

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public boolean isCanSave() {
        return canSave;
    }

    public boolean isCanDel() {
        return canDel;
    }
}
