/*
 * A title plus a list of UrlInfo entries, each holding one url String; both the title and the list
 * are read-only here.
 */
package com.example.threelibrary.model;

import java.io.Serializable;
import java.util.List;

public class WeVideoModel extends BaseBean {
    private String title;
    private List<UrlInfo> url_info;

    public String getTitle() {
        return title;
    }

    public List<UrlInfo> getUrl_info() {
        return url_info;
    }

    /**
     * Static, so it can be created without a WeVideoModel instance.
     */
    public static class UrlInfo implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
