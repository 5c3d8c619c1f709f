/*
 * Sends ad tracking hits: each URL in a list is requested with a plain GET on one shared
 * background thread, and only the response code is read and logged.
 */
package com.tortelix.ad.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports an ad event: a GET to each tracking URL of the list, in the background.
 */
public class ReportUtil {
    private static final String TAG = "ReportUtil";
    /**
     * A single worker runs the hits one at a time, in the order they were queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void reprot(final List<String> urls) {
        // A null list sends nothing; a null entry fails inside its own task and is only logged, so
        // the other URLs still go out.
        if (urls == null) return;
        for (final String url : urls) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        LogUtils.i(TAG, "report " + conn.getResponseCode() + " " + url);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "report failed " + url, e);
                    } finally {
                        if (conn != null) conn.disconnect();
                    }
                }
            });
        }
    }
}
