/*
 * Serves read-aloud data from a local NanoHTTPD server. serve matches the request path by its
 * prefix and answers either a plain "ok" for a connectivity probe or the m3u8 text cached under
 * the id that follows the prefix.
 */
package com.example.threelibrary;

import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.nanohttpd.IHTTPSession;
import com.example.threelibrary.util.nanohttpd.NanoHTTPD;
import com.example.threelibrary.util.nanohttpd.response.Response;
import com.example.threelibrary.util.nanohttpd.response.Status;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Local server of the read-aloud player: /connectTest/test answers "ok"; /getTtsM3U8/{id} serves
 * the m3u8 text cached under that id (TrStatic.putCacheStr).
 */
public class HttpTtsServer extends NanoHTTPD {
    public HttpTtsServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.startsWith("/connectTest/")) return text("text/plain", "ok");
        if (uri.startsWith("/getTtsM3U8/")) {
            // Everything after the prefix is the cache key, so /getTtsM3U8/abc looks up "abc". An
            // empty or missing entry falls through to the end.
            String m3u8 = TrStatic.getCacheStr(uri.substring("/getTtsM3U8/".length()));
            if (StringUtils.isNotEmpty(m3u8)) return text("application/vnd.apple.mpegurl", m3u8);
        }
        // Unmatched paths and ids with no cached playlist return null rather than a built
        // response.
        return null;
    }

    private static Response text(String mime, String body) {
        // The body is encoded as UTF-8 and sent as a chunked stream.
        return Response.newChunkedResponse(Status.OK, mime, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }
}
