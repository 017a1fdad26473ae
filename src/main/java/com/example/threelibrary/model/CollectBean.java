/*
 * Data holder for one collected item: its int type, id, title, summary, cover, int status and
 * detail type, plus parentMId, vIndex and playUrl, which can only be read here. The selected flag
 * has a getter and a setter, so a caller can mark entries in place.
 */
package com.example.threelibrary.model;

public class CollectBean extends BaseBean {
    private int collectType;
    private String collectId;
    private String title;
    private String summary;
    private String coverImg;
    /**
     * status is an int here, while RemenBean keeps its status as a String, so values moved between
     * the two need converting.
     */
    private int status;
    private String detailType;
    private String parentMId;
    /**
     * An int, so it reads 0 when never set, unlike the String fields, which read as null.
     */
    private int vIndex;
    private String playUrl;
    /**
     * Starts false for every new bean until setSelected changes it.
     */
    private boolean selected;

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public String getParentMId() {
        return parentMId;
    }

    public int getvIndex() {
        return vIndex;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
