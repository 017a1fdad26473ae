/*
 * Serializable holder for a share's id, title, summary, image URL, share URL, detail type, an int
 * fun, a Base64 data string and a flag. Being Serializable, it can be put into an Intent or Bundle
 * as a whole. Each getter and setter reads or writes its field with no checks.
 */
package com.jgl.baselibrary.model;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    private String mId;
    private String title;
    private String summary;
    private String imgUrl;
    private String shareUrl;
    private String detailType;
    /**
     * A plain int, so it reads 0 until setFun is called.
     */
    private int fun;
    /**
     * Kept as text; nothing here encodes or decodes it.
     */
    private String dataBase64Str;
    /**
     * Exposed through isCanShareQuanzi only, so it stays false unless filled without a setter.
     */
    private boolean canShareQuanzi;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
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

    public void setFun(int fun) {
        this.fun = fun;
    }

    public String getDataBase64Str() {
        return dataBase64Str;
    }

    public void setDataBase64Str(String dataBase64Str) {
        this.dataBase64Str = dataBase64Str;
    }

    public boolean isCanShareQuanzi() {
        return canShareQuanzi;
    }
}
