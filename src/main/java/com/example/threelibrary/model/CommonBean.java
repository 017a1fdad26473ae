/*
 * Data holder for a summary text and two visitor counts kept as Strings; only summary can be set
 * here.
 */
package com.example.threelibrary.model;

public class CommonBean extends BaseBean {
    private String summary;
    private String visitor_total;
    private String visitor_totay_today;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getVisitor_total() {
        return visitor_total;
    }

    public String getVisitor_totay_today() {
        return visitor_totay_today;
    }
}
