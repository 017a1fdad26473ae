/*
 * Serves HTTP on the loopback address. A daemon thread accepts connections and starts one thread
 * per connection. handle reads only the request line, cuts its target down to a path without the
 * query string, and passes that path to the subclass's serve. start must run before any request is
 * accepted. stop closes the listening socket, which ends the accept loop, and every connection is
 * closed after one reply.
 */
package com.example.threelibrary.util.nanohttpd;

import com.example.threelibrary.util.nanohttpd.response.Response;
import com.example.threelibrary.util.nanohttpd.response.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP server on 127.0.0.1: each request line's path goes to serve(session); a null
 * reply is sent as 404.
 */
public abstract class NanoHTTPD {
    /**
     * The requested port; start overwrites it with the bound port, so a port of 0 becomes the one
     * the system picked.
     */
    public int port;
    private ServerSocket serverSocket;

    public NanoHTTPD(int port) {
        this.port = port;
    }

    public abstract Response serve(IHTTPSession session);

    public void start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        port = serverSocket.getLocalPort();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        // accept throws once stop closes the socket, so any IOException ends the
                        // loop and its thread.
                        return;
                    }
                }
            }
        }, "NanoHTTPD-" + port);
        // Daemon, so the listener does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    public int getListeningPort() {
        // Returns -1 until start has created the socket.
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    private void handle(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) return;
            String[] parts = line.split(" ");
            // For "GET /v.mp4?x=1 HTTP/1.1", parts[1] is "/v.mp4?x=1" and uri becomes "/v.mp4"; a
            // request line with no space yields "/".
            String path = parts.length > 1 ? parts[1] : "/";
            final String uri = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
            // Consumes the header block up to the blank line before the reply is written.
            while ((line = in.readLine()) != null && line.length() > 0) {
                // headers are not needed
            }
            Response response = serve(new IHTTPSession() {
                @Override
                public String getUri() {
                    return uri;
                }
            });
            // A null from serve becomes a 404 with no body.
            if (response == null) response = Response.newChunkedResponse(Status.NOT_FOUND, "text/plain", null);
            response.send(socket.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try {
                // Runs even when reading or sending fails, because IO errors are swallowed above.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
