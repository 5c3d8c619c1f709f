// Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo (not served): the HTTP status and the
// result (the body as a String, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
