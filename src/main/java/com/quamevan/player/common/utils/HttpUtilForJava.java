package com.quamevan.player.common.utils;

import com.quamevan.player.common.LogUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GET for Java callers.
 */
public class HttpUtilForJava {

    private static final OkHttpClient client = new OkHttpClient();

    /** The response, or null when the request fails; the caller reads and closes its body. */
    public static Response askByOkHttp(String url) {
        try {
            return client.newCall(new Request.Builder().url(url).build()).execute();
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }
}
