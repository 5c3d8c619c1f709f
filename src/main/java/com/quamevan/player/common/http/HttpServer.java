/*
 * An embedded NanoHTTPD server that sends each request to a supplied HttpHandler, or to
 * NanoHTTPD's own serve method when there is no handler.
 */
package com.quamevan.player.common.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class HttpServer extends NanoHTTPD {

    public HttpServer(HttpHandler handler, int port, Context context) throws IOException {
        // The serving root is the process's working directory, resolved to an absolute path.
        super(port, new File(".").getAbsoluteFile());

        mHandler = handler;
        setContext(context);
    }

    /**
     * The callback takes the same arguments as serve, and its Response becomes the server's reply.
     */
    public static interface HttpHandler {
        public Response serve(String uri, String method, Properties header,
                              Properties parms, Properties files);
    }

    @Override
    public Response serve(String uri, String method, Properties header,
                          Properties parms, Properties files) {

        if (mHandler != null) {
            return mHandler.serve(uri, method, header, parms, files);
        } else {
            return super.serve(uri, method, header, parms, files);
        }
    }

    private HttpHandler mHandler;
}
