/*
 * Read-mostly user profile: uuid, unionID and openid, display fields, phone and birthday, a sign
 * String, and creation time both as a created_at String and a long createTime. Only hasGuanzhu has
 * a setter, so it is the one field callers change after loading.
 */
package com.example.threelibrary.model;

public class UserInfo extends BaseBean {
    private String uuid;
    private String nickname;
    private String avatar;
    /**
     * An int, reading 0 when never set; this class gives no meaning to its values.
     */
    private int sex;
    private String birthday;
    private String tel;
    private String unionID;
    private String openid;
    private String sign;
    private String created_at;
    private long createTime;
    private boolean hasGuanzhu;
    private boolean canUpdate;

    public String getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getTel() {
        return tel;
    }

    public String getUnionID() {
        return unionID;
    }

    public String getOpenid() {
        return openid;
    }

    public String getSign() {
        return sign;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isHasGuanzhu() {
        return hasGuanzhu;
    }

    public void setHasGuanzhu(boolean hasGuanzhu) {
        this.hasGuanzhu = hasGuanzhu;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }
}
