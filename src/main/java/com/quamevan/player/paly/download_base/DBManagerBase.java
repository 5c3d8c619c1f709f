/*
 * Holds a context for subclasses and lazily builds one process-wide DaoSession over the database
 * named by mDBName, which every instance shares through a static volatile field. getSession uses
 * double-checked locking on the name string, so only the first caller opens the writable database.
 * Later calls call clear() on the shared session before returning it. resetSession drops the
 * session under the same lock and rebuilds it at once. Helpers post download events on the default
 * EventBus and give the current time as text or as milliseconds.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.user.DaoMaster;
import com.altevia.player.db.user.DaoSession;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DBManagerBase {

    protected Context mContext;
    protected static final String mDBName = "WMUserDB";
    /**
     * Volatile, so a thread that reads it outside the lock in getSession sees a fully built
     * session.
     */
    private static volatile DaoSession daoSession;

    public Context getContext() {
        return mContext;
    }

    public DBManagerBase(Context context){
        mContext = context;
    }

    /**
     * 取得DaoSession
     *
     * @param context 传入Application Context
     * @return Dao SQLite Session
     */
    public static DaoSession getSession(Context context) {
        // The field is read once into a local, so the fast path tests and returns the same
        // reference.
        DaoSession session = daoSession;
        if (session == null) {
            synchronized (mDBName) {
                if (daoSession == null) {
                    DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, mDBName);
                    SQLiteDatabase db = devOpenHelper.getWritableDatabase();
                    DaoMaster daoMaster = new DaoMaster(db);
                    daoSession = daoMaster.newSession();
                    daoSession.clear();
                }
                session = daoSession;
            }
        } else {
            // clear() runs on every later call too, not only when the session is first created.
            session.clear();
        }
        return session;
    }

    /**
     * 清空资源，下次重新获取时，会重新创建新的DaoSession
     */
    public static DaoSession resetSession(Context context)
    {
        // Uses the same lock as getSession, so no thread can be building a session while it is
        // being discarded; the rebuild then takes getSession's creation path.
        synchronized (mDBName) {
            if (daoSession != null)
            {
                daoSession.clear();
            }
            daoSession = null;
        }
        return getSession(context);
    }

    //发出下载任务事件
    public void postEvent(DownloadTaskEvent event)
    {
        EventBus.getDefault().post(event);
    }

    //获取当前时间字串
    public String getCurTimeString(){ return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    //获取当前时间
    public long getCurTime(){ return System.currentTimeMillis(); }
}
