/*
 * Read-only BaseBean with an int id, name, image and int status; without setters, ints read 0 and
 * strings null until filled.
 */
package com.obrania.kanxi.bean;

import com.example.threelibrary.model.BaseBean;

public class PieceBean extends BaseBean {
    private int id;
    private String name;
    private String image;
    private int status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getStatus() {
        return status;
    }
}
