/*
 * Holds a name, a url and a path for one entry; all three are set only in the constructor, have no
 * setters here, and it extends BaseBean.
 */
package com.example.threelibrary.mysqlMp3;

import com.example.threelibrary.model.BaseBean;

public class Mp3downModel extends BaseBean {
    private String name;
    private String url;
    private String path;

    public Mp3downModel(String name, String url, String path) {
        this.name = name;
        this.url = url;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
