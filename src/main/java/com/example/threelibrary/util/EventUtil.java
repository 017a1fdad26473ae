/*
 * A mutable event object whose setters return this, so an event is built in one chained
 * expression; typeCode starts at 0, and msg and data start at null.
 */
package com.example.threelibrary.util;

/** The app's EventBus event: a type code, a message and any payload. */
public class EventUtil {
    private Integer typeCode = 0;
    private String msg;
    private Object data;

    public EventUtil() {
    }

    public EventUtil(String msg) {
        this.msg = msg;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public EventUtil setTypeCode(Integer typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public EventUtil setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Object getData() {
        return data;
    }

    public EventUtil setData(Object data) {
        this.data = data;
        return this;
    }
}
