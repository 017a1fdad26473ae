/*
 * Carries a uid and a summary, both set through setters and held privately.
 */
package com.example.threelibrary.model;

public class Quanzi extends BaseBean {
    private String uid;
    private String summary;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
