/*
 * Generic response wrapper: an int typeCode and a msg, either a single data value or a dataList of
 * the same type T, and a long createTime. Only data and dataList can be set here.
 */
package com.example.threelibrary.model;

import java.util.List;

public class ResultBean<T> extends BaseBean {
    private int typeCode;
    private String msg;
    private T data;
    private List<T> dataList;
    private long createTime;

    public int getTypeCode() {
        return typeCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public long getCreateTime() {
        return createTime;
    }
}
