/*
 * Carries a single int callBackType, set through setCallBackType.
 */
package com.example.threelibrary.model;

public class CommenCallBackBean<T> extends BaseBean {
    private int callBackType;

    public void setCallBackType(int callBackType) {
        this.callBackType = callBackType;
    }
}
