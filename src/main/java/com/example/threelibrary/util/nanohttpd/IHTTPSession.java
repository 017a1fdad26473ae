/*
 * Defines the request view handed to NanoHTTPD.serve: only the path.
 */
package com.example.threelibrary.util.nanohttpd;

public interface IHTTPSession {
    String getUri();
}
