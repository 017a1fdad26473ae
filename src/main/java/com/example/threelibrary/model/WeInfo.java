/*
 * Extends QQInfo with openid, country, province, city and refresh_token, keeping every inherited
 * field and accessor unchanged; all the new fields except refresh_token have getters and setters.
 */
package com.example.threelibrary.model;

public class WeInfo extends QQInfo {
    private String openid;
    private String country;
    private String province;
    private String city;
    /**
     * Can be set but not read back through this class, like token in QQInfo.
     */
    private String refresh_token;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
