/*
 * Shared base for the update stages: it keeps the Android Context, posts DownloadTaskEvent
 * messages on the default EventBus, and persists update progress in the private SharedPreferences
 * file WM_SERVICE. Every stage reads and writes the same keys, so a step number or path saved by
 * one stage is what the next stage, or a later run after a restart, sees. The setters use apply,
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class UpdateDBBase extends FilmDBUtil {
    /**
     * Name of the preferences file; every getter and setter below opens it with MODE_PRIVATE.
     */
    protected static final String WM_SERVICES = "WM_SERVICE";
    protected static final String UPDATE_STEP = "UPDATE_STEP";
    protected static final String UPDATE_UNZIPFILEPATH = "UPDATE_UNZIPFILEPATH";
    protected static final String UPDATE_DB_MD5 = "UPDATE_DB_MD5";
    protected static final String UPDATE_EXTRACTPATH = "UPDATE_EXTRACTPATH";
    protected static final String UPDATE_DATAVERSION = "UPDATE_DATAVERSION";
    protected static final String UPDATE_USED_P2P = "UPDATE_USED_P2P";
    protected static final String UPDATE_SQLFAILEDCOUNT = "UPDATE_SQLFAILEDCOUNT";



    /**
     * The persisted step values are ordered, so a test such as step >= UPDATE_STEP_UNZIP means
     * unzip or a later step has been reached; START is also the default when nothing has been
     * saved.
     */
    public static final int UPDATE_STEP_START = 0;
    // 数据正在下载
    public static final int UPDATE_STEP_DOWNLOAD = 1;
    // 数据正在合并
    public static final int UPDATE_STEP_MERGE = 2;
    // 数据正在解压
    public static final int UPDATE_STEP_UNZIP = 3;
    // 数据文件已经解压完毕，处于可删除旧数据文件的状况
    public static final int UPDATE_STEP_REPLACE = 4;

    protected Context mContext = null;

    public UpdateDBBase(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
    /**
     * Every stage reports through here; UpdateDBManager.onEvent switches on msgType and reads
     * msgData as the path or value for the next step.
     */
    public void postEvent(int msgType, Object msgData) {
        DownloadTaskEvent event = new DownloadTaskEvent(msgType, msgData);
        EventBus.getDefault().post(event);
    }

    public void setNotCompleteDBMD5(String dbMD5) {
        SharedPreferences preferences = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(UPDATE_DB_MD5, dbMD5);
        editor.apply();
    }

    /**
     * Returns an empty string when no MD5 has been stored.
     */
    public String getNoteCompleteDBMD5() {
        SharedPreferences pref = getContext().getSharedPreferences(WM_SERVICES,Context.MODE_PRIVATE);
        return pref.getString(UPDATE_DB_MD5,"");
    }

    public int getPrefUpdateDBStep() {
        SharedPreferences pref = getContext().getSharedPreferences(WM_SERVICES,Context.MODE_PRIVATE);
        return  pref.getInt(UPDATE_STEP,UPDATE_STEP_START);
    }

    protected void setPrefUpdateDBStep(int nStep) {
        SharedPreferences preferences = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UPDATE_STEP, nStep);
        editor.apply();
    }

    protected String getPrefUnzipFilePath() {
        SharedPreferences pref = getContext().getSharedPreferences(WM_SERVICES,Context.MODE_PRIVATE);
        return pref.getString(UPDATE_UNZIPFILEPATH,"");
    }

    protected void setPrefUnzipFilePath(String strPath) {
        SharedPreferences preferences = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(UPDATE_UNZIPFILEPATH, strPath);
        editor.apply();

    }

    protected void setPrefExtractFilePath(String strPath) {
        SharedPreferences preferences = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(UPDATE_EXTRACTPATH, strPath);
        editor.apply();

    }
    /**
     * The empty default lets callers such as UnzipDB.unzipFile test the length before checking for
     * the file.
     */
    protected String getPrefExtractFilePath() {
        SharedPreferences pref = getContext().getSharedPreferences(WM_SERVICES,Context.MODE_PRIVATE);
        return pref.getString(UPDATE_EXTRACTPATH,"");
    }
    protected void setSavedDataVersion(int nVersion) {
        SharedPreferences preferences = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UPDATE_DATAVERSION, nVersion);
        editor.apply();
    }

    /**
     * Returns 0 when unset; UpdateDBManager sends this number to the server and resets it to 0 to
     * request data from the start.
     */
    protected int getSavedDataVersion() {
        SharedPreferences pref = getContext().getSharedPreferences(WM_SERVICES,Context.MODE_PRIVATE);
        return pref.getInt(UPDATE_DATAVERSION,0);
    }

    protected void setSQLFailedCount(int nCount) {
        SharedPreferences preferences = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UPDATE_SQLFAILEDCOUNT, nCount);
        editor.apply();
    }

    protected int getSQLFailedCount() {
        SharedPreferences pref = getContext().getSharedPreferences(WM_SERVICES,Context.MODE_PRIVATE);
        return pref.getInt(UPDATE_SQLFAILEDCOUNT,0);
    }

    protected void setUsedP2PDownload(boolean bUsed) {
        SharedPreferences preferences = getContext().getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(UPDATE_USED_P2P, bUsed);
        editor.apply();
    }
    protected boolean isUsedP2PDownload() {
        SharedPreferences pref = getContext().getSharedPreferences(WM_SERVICES,Context.MODE_PRIVATE);
        return pref.getBoolean(UPDATE_USED_P2P,false);
    }
    /**
     * 获取DB 数据版本号
     * @param context
     * @return 获取失败时返回 "NULL"
     */
    public static String getDBVersion(Context context) {
        // Reads the literal key that matches UPDATE_DATAVERSION, so an unset value gives "0"; only
        // an exception while reading yields "NULL".
        String strVersion = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(WM_SERVICES, Context.MODE_PRIVATE);
            strVersion = "" + pref.getInt("UPDATE_DATAVERSION", 0);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
            strVersion = "NULL";
        }
        return strVersion;
    }

    /**
     * Returns the path Android assigns to the database named filmscrapy in the app's database
     * folder; the file need not exist yet.
     */
    public static String getDestDBPath(Context context) {
        File file = context.getDatabasePath ("filmscrapy");
        return file.getAbsolutePath();
    }
}
