/*
 * Profile holder with unionid, userID, icon, nickname, token and gender, each settable; WeInfo
 * extends it with more fields.
 */
package com.example.threelibrary.model;

public class QQInfo extends BaseBean {
    private String unionid;
    private String userID;
    private String icon;
    private String nickname;
    /**
     * token can be set but not read back through this class, so code that needs it later must keep
     * it elsewhere.
     */
    private String token;
    private String gender;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
