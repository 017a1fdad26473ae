// Stand-in for the game SDK's GameConfig: keeps the account and app settings it is given.
package sdk.game.core.common;

public class GameConfig {
    private String account = "";
    private String appKey;
    private int appId;
    private String token;
    private String name;
    private String tencentAppId;
    private String phone;
    private String avatarUrl;
    private String openid;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAppId() {
        return appId;
    }

    public void setApp(String appKey, int appId) {
        this.appKey = appKey;
        this.appId = appId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTencentAppId(String tencentAppId) {
        this.tencentAppId = tencentAppId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
