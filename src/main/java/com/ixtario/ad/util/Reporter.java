/*
 * Sends ad tracking GET requests for exposure and click, each at most once per Reporter while a
 * report is pending or has succeeded. All instances share one client with one-second timeouts and
 * a five-thread pool. A round sends every tracking URL of the ad, retrying each up to three times.
 * Each flag is set before the background work starts, and the worker then sets it to whether any
 * URL succeeded, so a round whose URLs all fail lets a later call try again.
 */
package com.ixtario.ad.util;

import android.view.View;

import com.ixtario.ad.core.XPandAdData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 上报曝光广告信息
 */
public final class Reporter {


    private static OkHttpClient repClient;
    private static ConnectionPool adReqConnectionPool;

    static {
        // Built once when the class loads and shared by every instance; each attempt is bounded by
        // one-second connect and read timeouts.
        repClient = new OkHttpClient().newBuilder()
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .connectionPool(adReqConnectionPool == null ? new ConnectionPool() : adReqConnectionPool).build();

    }

    private boolean reportedClickStateCache = false;
    private boolean reportedStateCache = false;

    /**
     * Five threads shared by all instances; further reports queue until a thread is free.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    /***
     * Perform exposure tracking
     */
    public void reportExposure(XPandAdData data, View view) {
        Util util = new Util();
        // Lock-free early exit, then a visibility check, then a second check under the lock so
        // that concurrent calls start at most one round and an unseen view never sets the flag.
        if (reportedStateCache) return;
        if (!util.hasStandardVisibleRec(view)) return;
        synchronized (this) {
            if (reportedStateCache) return;
            reportedStateCache = true;
        }
        startReportThread(data, util.getUserAgent(view.getContext()));
    }

    /**
     * Determine whether the tracking behavior occurs.<p>
     * Non-100% guaranteed to be exposed because the view might be hidden
     */
    public boolean isExposureReported() {
        // Also true while a round is still pending; it drops back to false if every URL of that
        // round failed.
        return reportedStateCache;
    }

    /**
     * Determine whether the click behavior has occurred
     */
    public boolean isClickReported() {
        return reportedClickStateCache;
    }

    private void startReportThread(XPandAdData data, String userAgent) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null ad or null URL list ends the round without touching the flag, so it stays
                // true and no later call retries.
                if (data == null) return;
                if (data.extck == null) return;
                boolean reportedRes = false;
                //Report the exposure tracking address
                for (String reportUrl :
                        data.extck) {
                    // Every URL is sent even after one succeeds; a single success keeps the flag
                    // true, e.g. with three URLs where only the second succeeds the result is
                    // true.
                    boolean suc = report(reportUrl, userAgent);
                    if (suc) {
                        XPandLog.d("Successfully reported exposure successfully:", reportUrl);
                        reportedRes = true;
                    } else {
                        XPandLog.d("Failed to report exposure:", reportUrl);
                    }
                }
                synchronized (Reporter.this) {
                    reportedStateCache = reportedRes;

                }
            }
        });
    }

    void reportOnClicked(XPandAdData data, String userAgent) {
        // Same double-checked guard as exposure, without a visibility check here, as ClickResolver
        // does that before calling.
        if (reportedClickStateCache) return;
        synchronized (this) {
            if (reportedClickStateCache) return;
            reportedClickStateCache = true;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (data == null) return;
                if (data.ctck == null) return;
                boolean reportedRes = false;
                //Report the click tracking address
                for (String reportUrl :
                        data.ctck) {
                    boolean suc = report(reportUrl, userAgent);
                    if (suc) {
                        XPandLog.d("Successfully reported click successfully:", reportUrl);
                        reportedRes = true;
                    } else {
                        XPandLog.d("Failed to report click:", reportUrl);
                    }
                }

                synchronized (Reporter.this) {
                    reportedClickStateCache = reportedRes;
                }
            }
        });
    }

    /***
     * Reporting address, retried up to three times
     */
    private boolean report(String reportUrl, String userAgent) {
        // Up to three attempts per URL; a non-2xx response or an exception moves to the next
        // attempt, and each response is closed, e.g. 500, 500 then 200 succeeds on the third try.
        for (int i = 0; i < 3; i++) {
            try {
                Request request = new Request.Builder()
                        .url(reportUrl)
                        .headers(new Headers.Builder().add("User-Agent", userAgent).build())
                        .get()
                        .build();
                Call call = repClient.newCall(request);
                Response response = call.execute();
                try {
                    if (response.isSuccessful()) {
                        return true;
                    }
                } finally {
                    response.close();
                }
            } catch (Exception ex) {
                XPandLog.e(ex);
                XPandLog.d("Failed to report exposure times", i, reportUrl);
            }
        }
        return false;
    }
}
