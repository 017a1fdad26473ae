/*
 * Read-only BaseBean with an int artId, name and image; without setters, fields stay 0 or null
 * until filled elsewhere.
 */
package com.obrania.kanxi.bean;

import com.example.threelibrary.model.BaseBean;

public class ArtBean extends BaseBean {
    private int artId;
    private String name;
    private String img;

    public int getArtId() {
        return artId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
