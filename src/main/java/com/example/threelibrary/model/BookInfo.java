/*
 * Read-only data holder for a book: title, content, cover image, mId and an int fromWhere; unset
 * fields read as null or 0.
 */
package com.example.threelibrary.model;

public class BookInfo extends BaseBean {
    private String title;
    private String content;
    private String coverImg;
    private String mId;
    private int fromWhere;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getmId() {
        return mId;
    }

    public int getFromWhere() {
        return fromWhere;
    }
}
