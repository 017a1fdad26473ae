/*
 * Builds and writes one HTTP/1.1 reply. send writes the status line, the optional Content-Type,
 * any added headers and the chunked/close headers. It then copies the body stream as chunks and
 * ends with the zero-length chunk.
 */
package com.example.threelibrary.util.nanohttpd.response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP reply whose body is sent chunked from a stream. */
public class Response {
    private final Status status;
    private final String mimeType;
    private final InputStream data;
    /**
     * Insertion-ordered, so headers go out in the order they were added; a repeated name keeps
     * only the last value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    private Response(Status status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public static Response newChunkedResponse(Status status, String mimeType, InputStream data) {
        return new Response(status, mimeType, data);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void send(OutputStream out) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status.code + " " + status.description + "\r\n");
        if (mimeType != null) head.append("Content-Type: ").append(mimeType).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        // Connection: close matches NanoHTTPD closing the socket after each reply.
        head.append("Transfer-Encoding: chunked\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (data != null) {
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                // Each read of up to 16 KiB becomes one chunk: 16384 bytes gives the size line
                // "4000", and 300 bytes gives "12c".
                while ((n = data.read(buf)) > 0) {
                    out.write((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(buf, 0, n);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                }
            } finally {
                // The body stream is closed even if writing to the client fails partway.
                data.close();
            }
        }
        // The terminating chunk is written even when there is no body, so a bodiless reply is
        // still complete chunked output.
        out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
