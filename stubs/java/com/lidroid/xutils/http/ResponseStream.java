// Stand-in for xUtils' com.lidroid.xutils.http.ResponseStream (not served): the body of a
// synchronous request, read as a stream.
package com.lidroid.xutils.http;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ResponseStream extends FilterInputStream {

    public ResponseStream(InputStream body) {
        super(body);
    }
}
