/*
 * Holds a type code and a payload; the payload is typed Object but can be set only from a String.
 */
package com.example.threelibrary.util;

public class CommonMsgUtil {
    private int typeCode;
    private Object data;

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
