/*
 * Read-only data holder for a category with mId, name, image URL, description and an int
 * hasGuanzhu; unset fields read as null or 0.
 */
package com.example.threelibrary.model;

public class Category extends BaseBean {
    private String mId;
    private String name;
    private String imgUrl;
    private String discription;
    private int hasGuanzhu;

    public String getmId() {
        return mId;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDiscription() {
        return discription;
    }

    public int getHasGuanzhu() {
        return hasGuanzhu;
    }
}
