/*
 * Lists the reply statuses; code and description form Response's status line.
 */
package com.example.threelibrary.util.nanohttpd.response;

public enum Status {
    OK(200, "OK"), NOT_FOUND(404, "Not Found");

    final int code;
    final String description;

    Status(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
