// Stand-in for xUtils' com.lidroid.xutils.http.client.HttpRequest (not served): the request methods
// the app sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
