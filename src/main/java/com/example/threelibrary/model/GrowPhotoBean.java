/*
 * One picked photo: path and date as Strings, an int upload mode and a double progress percent,
 * all with getters and setters so entries in UploadPhotoManager's list can be updated in place.
 */
package com.example.threelibrary.model;

public class GrowPhotoBean extends BaseBean {
    private String photoPath;
    private String photoDate;
    private int uploadMode;
    /**
     * Starts at 0.0; nothing here clamps or checks its range.
     */
    private double percent;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public int getUploadMode() {
        return uploadMode;
    }

    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
