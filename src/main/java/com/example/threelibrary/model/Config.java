/*
 * Configuration values: three public int flags plus read-only limits and ad settings; maxTaskNum
 * starts at 2, the other ints at 0.
 */
package com.example.threelibrary.model;

public class Config extends BaseBean {
    public int reviewed;
    public int buglyUpdate;
    public int selfUpdate;
    private int maxTaskNum = 2;
    private int maxSpeed;
    private int txShouPingAD;
    private String adType;

    public int getMaxTaskNum() {
        return maxTaskNum;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getTxShouPingAD() {
        return txShouPingAD;
    }

    public String getAdType() {
        return adType;
    }
}
