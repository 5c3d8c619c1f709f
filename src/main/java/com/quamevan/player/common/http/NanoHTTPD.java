/*
 * Serves files from one root folder over HTTP. The constructor starts listening at once. The
 * session-based serve turns each request into header, parameter and upload Properties and hands
 * them to the Properties-based serve, which maps the URI onto the root folder. A body that cannot
 * be parsed gets 400, a path outside the root or a missing file gets 404, and an I/O error while
 * resolving paths gets 500.
 */
package com.quamevan.player.common.http;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The older NanoHTTPD form HttpServer is written against (serve with Properties, a root folder),
 * handed on to the served fi.iki.elonen.NanoHTTPD; Response is the served one.
 */
public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    private final File rootDir;
    private Context context;

    public NanoHTTPD(int port, File rootDir) throws IOException {
        super(port);
        this.rootDir = rootDir;
        // Listening starts here, so connections are accepted as soon as the object is built; false
        // keeps the listener thread non-daemon.
        start(SOCKET_READ_TIMEOUT, false);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> fileMap = new HashMap<>();
        try {
            // The body is parsed first so that the upload map and the form parameters read below
            // are filled.
            session.parseBody(fileMap);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        Properties header = new Properties(), parms = new Properties(), files = new Properties();
        header.putAll(session.getHeaders());
        parms.putAll(session.getParms());
        files.putAll(fileMap);
        return serve(session.getUri(), session.getMethod().name(), header, parms, files);
    }

    /** Serves the file under the root folder that the URI names. */
    public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
        File file = new File(rootDir, uri);
        try {
            String root = rootDir.getCanonicalPath();
            // The canonical path must start with the root plus a separator. With root /srv/www,
            // the URI /../etc/x resolves to /srv/etc/x and gets 404, and so does /srv/www2/x. The
            // separator is not doubled when the root already ends in one, and directories fall
            // through to 404.
            if (file.isFile() && file.getCanonicalPath().startsWith(root.endsWith(File.separator) ? root : root + File.separator)) {
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new FileInputStream(file), file.length());
            }
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }
}
