/*
 * Maps one row of the xUtils down_file table describing a download. The string mId is the primary
 * key and the caller must supply it, because autoGen is false. The other columns hold the owner,
 * category, task id, progress and size strings, source url and local path, display title and
 * cover, and origin fields. created_at defaults to the moment the object is constructed. selected
 * and downloadEntity have no @Column, so they are not written to the table.
 */
package com.example.threelibrary.database.down;

import com.arialyy.aria.core.download.DownloadEntity;
import com.example.threelibrary.model.BaseBean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "down_file")
public class DownFile extends BaseBean {
    /**
     * Must be set with setmId before saving because autoGen is false; two objects with the same
     * mId share one key.
     */
    @Column(name = "mId", isId = true, autoGen = false)
    private String mId;
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "cateGory")
    private String cateGory;
    /**
     * Defaults to construction time in epoch milliseconds, so a new record needs no explicit
     * timestamp.
     */
    @Column(name = "created_at")
    private long created_at = System.currentTimeMillis();
    /**
     * Stays 0 until setTaskId is called.
     */
    @Column(name = "taskId")
    private long taskId;
    /**
     * percent and fileSize are stored as strings, not numbers, so any arithmetic on them needs
     * parsing first.
     */
    @Column(name = "percent")
    private String percent;
    @Column(name = "fileSize")
    private String fileSize;
    @Column(name = "url")
    private String url;
    @Column(name = "path")
    private String path;
    @Column(name = "title")
    private String title;
    @Column(name = "coverImg")
    private String coverImg;
    @Column(name = "fromWhere")
    private String fromWhere;
    @Column(name = "fileType")
    private String fileType;
    @Column(name = "parentMId")
    private String parentMId;
    @Column(name = "detailType")
    private String detailType;
    /**
     * An int column that defaults to 0 when never set.
     */
    @Column(name = "fun")
    private int fun;
    private boolean selected;
    private transient DownloadEntity downloadEntity;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCateGory() {
        return cateGory;
    }

    public void setCateGory(String cateGory) {
        this.cateGory = cateGory;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DownloadEntity getDownloadEntity() {
        return downloadEntity;
    }

    public void setDownloadEntity(DownloadEntity downloadEntity) {
        this.downloadEntity = downloadEntity;
    }
}
