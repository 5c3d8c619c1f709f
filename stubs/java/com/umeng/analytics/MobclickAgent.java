// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which is not served: records
// what the app reports, in order, in `records` ("kind|name|detail"); nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    public static final List<String> records = new ArrayList<>();
    public static PageMode pageMode;

    private static synchronized void record(String kind, String name, Object detail) {
        records.add(kind + "|" + name + "|" + (detail == null ? "" : detail));
    }

    /**
     * This stub only stores the mode; no page is ever recorded on its own, whatever is set,
     * whereas Umeng's AUTO mode collects activity pages without onPageStart or onPageEnd calls.
     */
    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        record("event", eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        record("event", eventId, values);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> values, int du) {
        record("event", eventId, values + " " + du);
    }

    public static void onPageStart(String page) {
        record("pageStart", page, null);
    }

    public static void onPageEnd(String page) {
        record("pageEnd", page, null);
    }

    public static void reportError(Context context, Throwable error) {
        record("error", error.getClass().getName(), error.getMessage());
    }

    public static void reportError(Context context, String error) {
        record("error", error, null);
    }
}
