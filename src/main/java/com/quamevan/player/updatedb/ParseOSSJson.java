/*
 * Scans every list entry, keeps the one whose db_version is highest without going above the local
 * version, and parses that entry as an UpdateDBInfo. Call parse before getDBInfo, because each
 * call replaces the stored result.
 */
package com.quamevan.player.updatedb;

import com.quamevan.player.common.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OSS fallback list (UpdateConstant.UPDATEDB_URL_OSS): {"code":200, "list":[{"db_version":v,
 * ...one update answer...}, ...]}. The update for a local version is the entry with the largest
 * db_version not above it.
 */
public class ParseOSSJson {
    private UpdateDBInfo mDBInfo;

    public boolean parse(String json, int local_db_version) {
        // Cleared first, so a failed call never leaves the previous call's result behind.
        mDBInfo = null;
        try {
            JSONObject root = new JSONObject(json);
            if (root.getInt("code") != 200) {
                return false;
            }
            JSONArray list = root.getJSONArray("list");
            JSONObject found = null;
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                int start = item.getInt("db_version");
                // Example: entries 3, 7 and 10 with local 8. Entry 3 is taken, 7 replaces it, and
                // 10 is skipped because it is above 8.
                if (start <= local_db_version && (found == null || start > found.getInt("db_version"))) {
                    found = item;
                }
            }
            if (found != null) {
                mDBInfo = new UpdateDBInfo();
                mDBInfo.Parse(found.toString());
            }
        } catch (JSONException e) {
            LogUtil.e(e, e.getMessage());
        }
        // Success needs a matching entry whose own parsed code is 200. A non-200 root, no match,
        // or malformed root JSON gives false.
        return mDBInfo != null && mDBInfo.mCode == 200;
    }

    public UpdateDBInfo getDBInfo() {
        return mDBInfo;
    }
}
