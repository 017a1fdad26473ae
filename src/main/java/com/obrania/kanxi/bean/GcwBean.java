/*
 * Read-only BaseBean with a name and an image; both stay null until filled elsewhere.
 */
package com.obrania.kanxi.bean;

import com.example.threelibrary.model.BaseBean;

public class GcwBean extends BaseBean {
    private String name;
    private String img;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
