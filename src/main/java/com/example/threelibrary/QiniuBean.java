/*
 * Extends BaseBean with a single token that can be read but has no setter here.
 */
package com.example.threelibrary;

import com.example.threelibrary.model.BaseBean;

public class QiniuBean extends BaseBean {
    private String token;

    public String getToken() {
        return token;
    }
}
