/*
 * Opens an HTTPS connection that follows redirects; the cast means a non-HTTPS URL fails with
 * ClassCastException.
 */
package com.tortelix.ad.util.download;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsURLConnectionHelp {
    public static HttpsURLConnection getHttpsConnection(String url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(true);
        return conn;
    }
}
