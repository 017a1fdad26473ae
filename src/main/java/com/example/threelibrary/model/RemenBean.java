/*
 * Data holder for one listed item: mId, parentMId and vIndex, source and text fields, a status and
 * detail type kept as Strings, an int fun, a cover and video link and a youkuId. Most fields have
 * getters and setters; fun, videoUrl and youkuId are read-only here.
 */
package com.example.threelibrary.model;

public class RemenBean extends BaseBean {
    private String mId;
    private String parentMId;
    /**
     * An int, so it reads 0 when never set rather than null like the String ids beside it.
     */
    private int vIndex;
    private String from;
    private String title;
    private String name;
    /**
     * A String here, while CollectBean keeps its status as an int, so values copied between the
     * two need converting.
     */
    private String status;
    private String detailType;
    private int fun;
    private String coverImg;
    private String videoUrl;
    private String youkuId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public int getvIndex() {
        return vIndex;
    }

    public void setvIndex(int vIndex) {
        this.vIndex = vIndex;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public int getFun() {
        return fun;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getYoukuId() {
        return youkuId;
    }
}
