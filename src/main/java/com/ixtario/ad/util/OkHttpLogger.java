/*
 * Routes OkHttp logging-interceptor lines to XPandLog at debug level.
 */
package com.ixtario.ad.util;

import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        XPandLog.d(message);
    }
}
