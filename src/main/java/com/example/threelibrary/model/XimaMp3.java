/*
 * Data holder for one audio track: title and name, mId, a playUrl64 link, two cover sizes, int
 * duration and playtimes, createdAt, selected and hasDown flags, an int mp3Type, String fromWhere
 * and detailType, an int fun, a commentWebUrl and a nested Mp3Info. title is public as well as
 * having a getter and a setter.
 */
package com.example.threelibrary.model;

public class XimaMp3 extends BaseBean {
    public String title;
    private String name;
    private String mId;
    private String playUrl64;
    private String coverLarge;
    private String coverMiddle;
    private int duration;
    private int playtimes;
    private String createdAt;
    /**
     * selected has a getter and a setter so a list can toggle it per track; hasDown, mp3Type and
     * fromWhere can only be set here.
     */
    private boolean selected;
    private boolean hasDown;
    private int mp3Type;
    /**
     * A String here but an int in BookInfo, so the two fields are not directly interchangeable.
     */
    private String fromWhere;
    private String detailType;
    private int fun;
    private String commentWebUrl;
    /**
     * Null when never set, so callers reading permissions through getMp3Info must check it before
     * use.
     */
    private Mp3Info mp3Info;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public String getCoverLarge() {
        return coverLarge;
    }

    public void setCoverLarge(String coverLarge) {
        this.coverLarge = coverLarge;
    }

    public String getCoverMiddle() {
        return coverMiddle;
    }

    public void setCoverMiddle(String coverMiddle) {
        this.coverMiddle = coverMiddle;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHasDown(boolean hasDown) {
        this.hasDown = hasDown;
    }

    public void setMp3Type(int mp3Type) {
        this.mp3Type = mp3Type;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getDetailType() {
        return detailType;
    }

    public int getFun() {
        return fun;
    }

    public String getCommentWebUrl() {
        return commentWebUrl;
    }

    public Mp3Info getMp3Info() {
        return mp3Info;
    }
}
