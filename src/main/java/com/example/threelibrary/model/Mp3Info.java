/*
 * Read-only set of per-track values: five int flags prefixed can, an int collected, and four
 * String messages named after four of those flags.
 */
package com.example.threelibrary.model;

public class Mp3Info extends BaseBean {
    /**
     * Each flag is an int, so an unset one reads as 0 and each message reads as null.
     */
    private int canCommit;
    private int canGeCi;
    private int canShare;
    private int canDown;
    private int canCollect;
    private int collected;
    private String canCommitMsg;
    private String canShareMsg;
    private String canDownMsg;
    private String canCollectMsg;

    public int getCanCommit() {
        return canCommit;
    }

    public int getCanGeCi() {
        return canGeCi;
    }

    public int getCanShare() {
        return canShare;
    }

    public int getCanDown() {
        return canDown;
    }

    public int getCanCollect() {
        return canCollect;
    }

    public int getCollected() {
        return collected;
    }

    public String getCanCommitMsg() {
        return canCommitMsg;
    }

    public String getCanShareMsg() {
        return canShareMsg;
    }

    public String getCanDownMsg() {
        return canDownMsg;
    }

    public String getCanCollectMsg() {
        return canCollectMsg;
    }
}
