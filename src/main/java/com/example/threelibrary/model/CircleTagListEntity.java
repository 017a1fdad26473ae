/*
 * Data holder with a single String id, exposed read-only.
 */
package com.example.threelibrary.model;

public class CircleTagListEntity extends BaseBean {
    private String id;

    public String getId() {
        return id;
    }
}
