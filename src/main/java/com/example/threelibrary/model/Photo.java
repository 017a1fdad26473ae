/*
 * Image record that extends BaseBean, where each field has a getter and setter with no checks.
 * setImgUrl alone returns this so that calls can follow on the same object, as in new
 * Photo().setImgUrl(url).setSummary(s). Times come in two forms: createDay, created_at and
 * updated_at are strings, and CreateTime is a long.
 */
package com.example.threelibrary.model;

public class Photo extends BaseBean {
    private String createDay;
    private int photoId;

    private String imgUrl;
    private String created_at;
    private String updated_at;
    private String myImgUrl;
    /**
     * The capitalized CreateTime is reached only through getCreateTime and setCreateTime; the
     * setter assigns it without this because the parameter name differs in case.
     */
    private long CreateTime;
    /**
     * cunUrl and alt are typed Object, so any value, including null, is stored and returned as the
     * same reference, and callers must cast it themselves.
     */
    private Object cunUrl;
    private Object alt;
    private String mId;
    private boolean canDel;//是否能删除
    /**
     * justPreview, canCollect, disableDown and canUnCollect, like canDel, all start false until
     * set.
     */
    private boolean justPreview;
    private boolean canCollect;
    private String summary;
    private boolean disableDown;
    private boolean canUnCollect;
    private String cunMId;

    public String getCunMId() {
        return cunMId;
    }

    public void setCunMId(String cunMId) {
        this.cunMId = cunMId;
    }

    public boolean isCanUnCollect() {
        return canUnCollect;
    }

    public void setCanUnCollect(boolean canUnCollect) {
        this.canUnCollect = canUnCollect;
    }

    public boolean isDisableDown() {
        return disableDown;
    }

    public void setDisableDown(boolean disableDown) {
        this.disableDown = disableDown;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isCanCollect() {
        return canCollect;
    }

    public void setCanCollect(boolean canCollect) {
        this.canCollect = canCollect;
    }

    public boolean isJustPreview() {
        return justPreview;
    }

    public void setJustPreview(boolean justPreview) {
        this.justPreview = justPreview;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public int getPhotoId() {
        return photoId;
    }

    /**
     * The parameter is named id, but it writes photoId.
     */
    public void setPhotoId(int id) {
        this.photoId = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns this so that another call can be chained on the same object; every other setter here
     * returns void.
     */
    public Photo setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getMyImgUrl() {
        return myImgUrl;
    }

    public void setMyImgUrl(String myImgUrl) {
        this.myImgUrl = myImgUrl;
    }

    public Object getCunUrl() {
        return cunUrl;
    }

    public void setCunUrl(Object cunUrl) {
        this.cunUrl = cunUrl;
    }

    public Object getAlt() {
        return alt;
    }

    public void setAlt(Object alt) {
        this.alt = alt;
    }

    public String getCreateDay() {
        return createDay;
    }

    public void setCreateDay(String createDay) {
        this.createDay = createDay;
    }
}
