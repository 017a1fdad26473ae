/*
 * Holds one image URL in a public field that also has a setter.
 */
package com.example.threelibrary.model;

public class ImgBean extends BaseBean {
    public String imgUrl;

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
