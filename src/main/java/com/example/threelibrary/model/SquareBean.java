/*
 * Data holder for one square entry: author fields (uid, nickname, avatar), summary and createTime,
 * an int stype, media as cover, videoUrl, a String list sImages and a Photo list photos, then
 * groups of linked fields named by prefix (cun, address, secondCategory, album, article) and
 * discuss and like counters. Nearly every field is read-only; only nickname, avatar, likes_total
 * and islike have setters, so a screen can refresh the author display and the like state of a
 * loaded entry without rebuilding it.
 */
package com.example.threelibrary.model;

import java.util.List;

public class SquareBean extends BaseBean {
    /**
     * id is an int and mId a String; they are separate fields and neither is derived from the
     * other.
     */
    private int id;
    private String mId;
    private String uid;
    private String nickname;
    private String avatar;
    private String summary;
    private long createTime;
    private int stype;
    private String cover;
    private String videoUrl;
    /**
     * sImages holds Strings while photos holds Photo objects; the two lists are kept apart and
     * either is null if never set.
     */
    private List<String> sImages;
    private List<Photo> photos;
    /**
     * The one public field, readable directly or through getCunMsg.
     */
    public String cunMsg;
    private String cunMId;
    private String address;
    private String addressCunId;
    private String addressImgUrl;
    private int app;
    private String secondCategoryMId;
    private String secondCategoryName;
    private String secondCategoryCoverImg;
    private String albumMsg;
    private String albumMId;
    private int albumFun;
    private String albumCunId;
    private int discuss_total;
    /**
     * likes_total and islike are plain ints with separate setters; nothing here keeps them
     * consistent, so a like change means updating both.
     */
    private int likes_total;
    private int islike;
    private String article_title;
    private String article_coverImg;
    private String article_des;
    private int article_articleType;
    private String articleMId;

    public int getId() {
        return id;
    }

    public String getmId() {
        return mId;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSummary() {
        return summary;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStype() {
        return stype;
    }

    public String getCover() {
        return cover;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<String> getSImages() {
        return sImages;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getCunMsg() {
        return cunMsg;
    }

    public String getCunMId() {
        return cunMId;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressCunId() {
        return addressCunId;
    }

    public String getAddressImgUrl() {
        return addressImgUrl;
    }

    public int getApp() {
        return app;
    }

    public String getSecondCategoryMId() {
        return secondCategoryMId;
    }

    public String getSecondCategoryName() {
        return secondCategoryName;
    }

    public String getSecondCategoryCoverImg() {
        return secondCategoryCoverImg;
    }

    public String getAlbumMsg() {
        return albumMsg;
    }

    public String getAlbumMId() {
        return albumMId;
    }

    public int getAlbumFun() {
        return albumFun;
    }

    public String getAlbumCunId() {
        return albumCunId;
    }

    public int getDiscuss_total() {
        return discuss_total;
    }

    public int getLikes_total() {
        return likes_total;
    }

    public void setLikes_total(int likes_total) {
        this.likes_total = likes_total;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public String getArticle_title() {
        return article_title;
    }

    public String getArticle_coverImg() {
        return article_coverImg;
    }

    public String getArticle_des() {
        return article_des;
    }

    public int getArticle_articleType() {
        return article_articleType;
    }

    public String getArticleMId() {
        return articleMId;
    }
}
