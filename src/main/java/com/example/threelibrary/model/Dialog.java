/*
 * Mutable settings holder for a dialog. The text fields start with a preset title, message, button
 * labels, web address and web title, and the type starts at a preset code. Each setter overwrites
 * one value with no checks, and the two sTime accessor pairs read and write the same field.
 */
package com.example.threelibrary.model;

public class Dialog {

    private String title = "提示";
    private String message = "提示内容";
    private String positiveButton = "确定";
    private String negativeButton = "取消";
    private String webUrl = "http://www.baidu.com";
    private String webTitle = "详情";
    /**
     * Preset type code; nothing in this class gives it meaning, so it only matters to whatever
     * code reads it.
     */
    private int dialogType = 2001;
    //默认时间为0s
    private long sTime;
    /**
     * Both cancel flags start false until a setter changes them.
     */
    private boolean canceledOnTouchOutside;
    private boolean canceleable;

    /**
     * getsTime and setsTime are aliases of getSTime and setSTime over one field, so a value set
     * through either pair is returned by both.
     */
    public long getsTime() {
        return sTime;
    }

    public void setsTime(long sTime) {
        this.sTime = sTime;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public boolean isCanceleable() {
        return canceleable;
    }

    public void setCanceleable(boolean canceleable) {
        this.canceleable = canceleable;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Reads the same sTime field as getsTime; there is no second copy to keep in sync.
     */
    public long getSTime() {
        return sTime;
    }

    public void setSTime(long sTime) {
        this.sTime = sTime;
    }
}
