/*
 * Plain holder for three string values: upload_img, radius_edittext and onlyId. The fields are
 * public, so callers may use them directly or through the getters and setters. Each value starts
 * as null.
 */
package com.obrania.kanxi.bean;

public class AddCharacterBean {
    public String upload_img;
    public String radius_edittext;
    public String onlyId;

    public String getUpload_img() {
        return upload_img;
    }

    public void setUpload_img(String upload_img) {
        this.upload_img = upload_img;
    }

    public String getRadius_edittext() {
        return radius_edittext;
    }

    public void setRadius_edittext(String radius_edittext) {
        this.radius_edittext = radius_edittext;
    }

    public String getOnlyId() {
        return onlyId;
    }

    public void setOnlyId(String onlyId) {
        this.onlyId = onlyId;
    }
}
