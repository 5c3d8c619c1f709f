/*
 * Keeps the user's search history in a local SQLite database through greenDAO, as static helpers
 * that callers reach with a Context. Every method first goes through getDaoSession, which opens
 * the database and builds a session once, then caches it in a static field that all later calls
 * share. Saving a term either raises the count and time of the existing row or inserts a new one.
 * The listing returns distinct terms, newest first, and two delete helpers clear one term or all
 * of them.
 */
package com.altevia.player.db.search;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevan.player.common.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.altevia.player.db.user.DaoMaster;
import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.SearchHistoryDao;
import com.altevia.player.db.user.bean.SearchHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class DBSearchManager {

    private static final String TAG = "DBSearchManager";

    private static String dbName = "search_history";

    private static DaoSession mDaoSession;

    /**
     * Fixed-width, zero-padded 24-hour fields make the stored time strings sort as text in time
     * order, which the order by in queryAllSearchHistory relies on.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Opens the database and builds the session on the first call only; the context is used then
     * and ignored afterwards. Other methods read mDaoSession directly, so they must call this
     * first.
     */
    public static DaoSession getDaoSession(Context context) {
        if (mDaoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, dbName);
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            mDaoSession = daoMaster.newSession();
        }
        return mDaoSession;
    }

    /**
     * Returns every row whose term equals key exactly, or an empty list when none match. An empty
     * key returns null, and key must not be null.
     */
    public static List<SearchHistory> getSearchHistoryByKey(Context context, String key) {
        DaoSession daoSession = getDaoSession(context);
        SearchHistoryDao searchHistoryDao = daoSession.getSearchHistoryDao();
        List<SearchHistory> searchHistoryList = null;
        if (!key.isEmpty()) {
            QueryBuilder<SearchHistory> queryBuilder = searchHistoryDao.queryBuilder();
            queryBuilder.where(SearchHistoryDao.Properties.Search_words.eq(key));
            searchHistoryList = queryBuilder.build().list();
        }
        return searchHistoryList;
    }

    public static List<String> queryAllSearchHistory(Context context, int topLimit) {
        DaoSession daoSession = getDaoSession(context);
        daoSession.getSearchHistoryDao();

        // Terms come back newest first by their stored time text. topLimit goes straight into the
        // limit clause, so 10 yields at most ten terms.
        String sql = String.format("select DISTINCT search_words from search_history order by search_time desc , search_times limit %d", topLimit);
        Database db = mDaoSession.getDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        List<String> searchWords = new ArrayList<>();
        if (cursor.getCount() > 0) {
            // The first moveToNext moves onto row 0; the loop then reads column 0 until the cursor
            // passes the last row.
            for (cursor.moveToNext(); !cursor.isAfterLast(); cursor.moveToNext()) {
                searchWords.add(cursor.getString(0));
            }
        }
        cursor.close();
        return searchWords;
    }

    public static Integer querySearchHistoryWordsCount(Context context) {
        getDaoSession(context);

        Cursor cursor = mDaoSession.getDatabase().rawQuery("select count(distinct search_words) from search_history", null);
        Integer count = null;
        // A count query yields exactly one row, so moving to it always succeeds; an empty table
        // gives 0.
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Records one use of key. A null or empty key changes nothing.
     */
    public static void updateSearchHistory(Context context, String key) {
        DaoSession daoSession = getDaoSession(context);
        SearchHistoryDao searchHistoryDao = daoSession.getSearchHistoryDao();
        List<SearchHistory> searchHistoryList = null;
        if (key != null && !key.isEmpty()) {
            QueryBuilder<SearchHistory> queryBuilder = searchHistoryDao.queryBuilder();
            queryBuilder.where(SearchHistoryDao.Properties.Search_words.eq(key));
            searchHistoryList = queryBuilder.build().list();
        }
        if (key != null && searchHistoryList != null && searchHistoryList.size() != 0) {
            // Only the first match is rewritten, keeping its id, raising its count by one (4
            // becomes 5) and resetting the time to now, which moves the term to the front of the
            // listing.
            SearchHistory history = new SearchHistory(searchHistoryList.get(0).getId(), key, searchHistoryList.get(0).getSearch_times() + 1, sdf.format(new Date()));
            searchHistoryDao.update(history);
            Log.d(TAG, "更新词成功");
        } else if (key != null && key.length() != 0) {
            // A null id lets SQLite assign the row id, which insert returns; a new term starts
            // with a count of 1.
            Long insertKey = searchHistoryDao.insert(new SearchHistory(null, key, 1, sdf.format(new Date())));
            Log.d(TAG, "insert成功" + insertKey);
        }
    }

    /**
     * Removes every stored term. An SQLException is reported through MobclickAgent instead of
     * being thrown.
     */
    public static void deleteSearchHistory(Context context) {
        SearchHistoryDao searchHistoryDao = getDaoSession(context).getSearchHistoryDao();
        try {
            searchHistoryDao.deleteAll();
        } catch (SQLException e) {
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Deletes every row holding word, which is bound as a parameter rather than spliced into the
     * SQL. Failures are only logged.
     */
    public static void deleteSearchWord(Context context, String word) {
        DaoSession daoSession = getDaoSession(context);
        Database db = daoSession.getDatabase();
        String delSql = "delete from search_history where search_words = ?";
        try{
            db.execSQL(delSql, new Object[]{word});
        } catch (SQLException e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        }
    }
}
