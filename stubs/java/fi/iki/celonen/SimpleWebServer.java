// Stand-in for fi.iki.celonen.SimpleWebServer (not served under this name): a static file server
// over one folder, handing on to the served nanohttpd-webserver (fi.iki.elonen.SimpleWebServer),
// which also answers Range requests.
package fi.iki.celonen;

import java.io.File;

public class SimpleWebServer extends fi.iki.elonen.SimpleWebServer {

    public SimpleWebServer(String host, int port, File wwwroot, boolean quiet) {
        super(host, port, wwwroot, quiet);
    }
}
