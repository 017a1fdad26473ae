/*
 * Holds an activity name and a String-to-String bundle map, both read-only and null when never
 * set.
 */
package com.example.threelibrary.model;

import java.util.Map;

public class UmengMsg extends BaseBean {
    private String activity;
    private Map<String, String> bundle;

    public String getActivity() {
        return activity;
    }

    public Map<String, String> getBundle() {
        return bundle;
    }
}
