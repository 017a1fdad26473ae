/*
 * Maps the xUtils book table, keyed by path_md5, a string the caller sets because autoGen is
 * false. Public fields hold the chapter, two book ids, title, image url, url, local path, owner
 * uuid, and creation and update times. The chapter field maps to the uppercase column CHAPTER.
 */
package com.example.threelibrary.database.shelf;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "book")
public class Book {
    @Column(name = "path_md5", isId = true, autoGen = false)
    public String path_md5;
    @Column(name = "CHAPTER")
    public String chapter;
    @Column(name = "book_id")
    public String book_id;
    @Column(name = "book_mId")
    public String book_mId;
    @Column(name = "title")
    public String title;
    @Column(name = "img_url")
    public String img_url;
    @Column(name = "url")
    public String url;
    @Column(name = "path")
    public String path;
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "created_at")
    public long created_at;
    @Column(name = "updated_at")
    public long updated_at;
}
