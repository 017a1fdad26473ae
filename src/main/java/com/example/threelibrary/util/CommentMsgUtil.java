/*
 * Holds one type code that starts at 0 and is returned boxed as an Integer.
 */
package com.example.threelibrary.util;

public class CommentMsgUtil {
    private Integer typeCode = 0;

    public Integer getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }
}
