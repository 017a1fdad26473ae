/*
 * Read-only update info: canUpdate and force flags, an int version, an app URL, title and content
 * text; unset flags read false and version 0.
 */
package com.example.threelibrary.model;

public class UpdateBean extends BaseBean {
    private boolean canUpdate;
    private boolean force;
    private int version;
    private String appUrl;
    private String content;
    private String title;

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public boolean isForce() {
        return force;
    }

    public int getVersion() {
        return version;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
