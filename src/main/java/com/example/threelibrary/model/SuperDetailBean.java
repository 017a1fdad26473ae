/*
 * Read-only pair of a title and a webUrl String.
 */
package com.example.threelibrary.model;

public class SuperDetailBean extends BaseBean {
    private String title;
    private String webUrl;

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
