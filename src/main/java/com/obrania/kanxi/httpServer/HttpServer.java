/*
 * A NanoHTTPD server on the given port that answers every request with the same playlist file,
 * ceshi.m3u8 under TrStatic.PATH_DOWN_VIDEO, whatever the request path.
 */
package com.obrania.kanxi.httpServer;

import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.nanohttpd.IHTTPSession;
import com.example.threelibrary.util.nanohttpd.NanoHTTPD;
import com.example.threelibrary.util.nanohttpd.response.Response;
import com.example.threelibrary.util.nanohttpd.response.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class HttpServer extends NanoHTTPD {

    public HttpServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();

        Response response=null;

        try{
            FileInputStream fileInputStream=new FileInputStream(new File(TrStatic.PATH_DOWN_VIDEO+"/ceshi.m3u8"));
            // Streamed in chunks as application/octet-stream; if the file cannot be opened, the
            // trace is printed and null is returned.
            response= Response.newChunkedResponse(Status.OK,"application/octet-stream",fileInputStream);
        }catch (FileNotFoundException e){
            e.printStackTrace();

        }

        String fileName = uri.substring(1);

        if (response != null) {
            // The header is added only when the file opened, telling the client to save it as
            // ceshi.m3u8.
            response.addHeader("Content-Disposition", "attachment; filename=" + "ceshi" + ".m3u8");
        }

        return response;

    }
}
