/*
 * Data holder for one item that extends BaseBean, so it also carries ok, valueInt and valueString
 * and the reflective toString. Its fields cover display data (cover image, title, summary, text
 * color), access flags (needLogin, needCun, permission), identifiers (mId, cunMId), and the ints
 * remenType and adPosition. Every accessor reads or writes one field with no validation, and
 * cunMId is reachable through two accessor pairs.
 */
package com.example.threelibrary.model;

public class LunBoItemBean extends BaseBean {
    private String coverImg;
    private String contentType;
    private String bundleExtra;
    private String title;
    /**
     * Plain long that stays 0 until set; no unit or conversion is applied here.
     */
    private long createTime;
    private String mId;
    /**
     * Like finish, these flags start false, so an item needs nothing until a setter turns them on.
     */
    private boolean needCun;
    private boolean needLogin;
    private String cunMId;
    private String summary;
    /**
     * Plain int with no range check that defaults to 0.
     */
    private int permission;
    private String textColor;
    private boolean finish;
    private int remenType;//热门banner图的内容来源
    //下标
    private int adPosition;
    /**
     * Raw JSON kept as a string; nothing in this class parses or validates it.
     */
    private String resultJson;

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public int getRemenType() {
        return remenType;
    }

    public void setRemenType(int remenType) {
        this.remenType = remenType;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * getCunMId and getCunId both return cunMId, so callers may use either name.
     */
    public String getCunMId() {
        return cunMId;
    }

    public String getCunId() {
        return cunMId;
    }

    /**
     * setCunMId and setCunId both write cunMId, and the last call of either wins: setCunId("a")
     * then setCunMId("b") leaves both getters returning "b".
     */
    public void setCunMId(String cunId) {
        this.cunMId = cunId;
    }

    public void setCunId(String cunId) {
        this.cunMId = cunId;
    }


    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public boolean isNeedCun() {
        return needCun;
    }

    public void setNeedCun(boolean needCun) {
        this.needCun = needCun;
    }

    /**
     * The lower-case m after get follows the field name mId.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getBundleExtra() {
        return bundleExtra;
    }

    public void setBundleExtra(String bundleExtra) {
        this.bundleExtra = bundleExtra;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }
}
