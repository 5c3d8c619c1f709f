/*
 * Applies a downloaded database update on a worker thread, in one of two modes: "all" renames an
 * unzipped database file over the destination, and "append" runs an SQL script against the open
 * film database. Progress and outcome are reported with postEvent codes. A stored update step is
 * checked before any file work so a finished replace is not repeated. It is set to
 * UPDATE_STEP_REPLACE after a successful move, copy or SQL run. A running SQL failure total, kept
 * through getSQLFailedCount and setSQLFailedCount, decides whether results are reported or a retry
 * message is posted.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.quamevan.player.base.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.updatedb.updatesql.ExecSql;
import com.umeng.analytics.MobclickAgent;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.greendao.database.Database;

public class IncrementDB extends UpdateDBBase {
    public IncrementDB(Context ctx) {
        super(ctx);

        mContext =ctx;
        // The destination path comes from the base class's static helper, so getDestDBPath below
        // returns the same value.
        mDestDBFile = getDestDBPath(ctx);
    }

    public static String getDestDBPath(Context ctx){
        return UpdateDBBase.getDestDBPath(ctx);
    }


    /**
     * Runs one statement on the film database session; an SQLException is logged and swallowed, so
     * callers get no failure signal.
     */
    public void           TestexecSql(String sql){

        Database db = FilmDBUtil.getSession(getContext()).getDatabase();

        try {
            db.execSQL(sql);
        }catch (SQLException e) {
            e.printStackTrace();
           LogUtil.e(e,e.getMessage());
        }
    }

    @Override
    public Context getContext(){
        return mContext;
    }

    public  String getDBFilePath(){
        return mDestDBFile;
    }

    /**
     * Both arguments are copied into fields before the thread starts; the thread reads those
     * fields, so a second call before it runs changes what it processes.
     */
    public void           startUpdateDataInThread(final String unzipPath,final  String updateMode){

        mUnzipPath = unzipPath;
        mUpdateMode = updateMode;

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                // Event 1218 is always posted first, before any step check or mode choice.
                postEvent(1218,null);

                String destDBFile = getDBFilePath();

                // step 4: the increment has already been applied
                if ( (getPrefUpdateDBStep() >= UPDATE_STEP_REPLACE) && FileFunction.fileIsExists(destDBFile) ){
                    postEvent(1221,destDBFile);
                    return;
                }

                if (mUpdateMode.equals("all") ) {
                    // A false return from moveFile becomes event 1219; success, including an
                    // earlier replace with the file present, becomes event 1221.
                    if( moveFile(mDestDBFile, mUnzipPath) )
                        postEvent(1221,null);
                    else
                        postEvent(1219,null);
                }
                else if (mUpdateMode.equals("append")) {
                    // When the stored step already reached the replace stage, the script is not
                    // run again and only event 1221 is posted.
                    if ( getPrefUpdateDBStep() >= UPDATE_STEP_REPLACE )
                        postEvent(1221, null);
                    else {

                        ExecSql.ExecResult execResult = null;
                        try{
                            ExecSql execSql = new ExecSql();
                            execSql.setContext(getContext());
                            execResult = execSql.executeSql(mUnzipPath);
                        }catch (Exception e){
                            e.printStackTrace();
                            LogUtil.e(e,e.getMessage());
                        }

                        // Success needs at least one executed statement; a null result from a
                        // thrown exception takes the retry branch instead.
                        if (execResult != null && 0 < execResult.mSuccessedCount) {
                            postEvent(1221, null);
                            // The step is recorded and the script deleted before the failure
                            // check, so event 1227 can follow an already posted 1221.
                            setPrefUpdateDBStep(UPDATE_STEP_REPLACE);

                            FileFunction.deleteFile(mUnzipPath);

                            // Failures add up across runs. With a stored 150 and 60 new failures
                            // the total is 210, which is not below 200, so the total is not saved
                            // and the retry text is posted.
                            int failedCount = getSQLFailedCount();
                            failedCount += execResult.mFailedCount;

                            if (failedCount < 200) {
                                try {
                                    setSQLFailedCount(failedCount);
                                    // Integer percentage: 5 failures out of 40 statements gives
                                    // 5*100/40 = 12; an empty script gives 0 instead of dividing
                                    // by zero.
                                    int failedPercent = execResult.mAllCount > 0 ? execResult.mFailedCount * 100 / execResult.mAllCount : 0;
                                    String message = String.format("IncrementDB->execute allcount=%d , successed = %d ,failed=%d , failed_percent = %d, error_sql=%s",
                                            execResult.mAllCount, execResult.mSuccessedCount, execResult.mFailedCount, failedPercent, execResult.mErrorText);
                                    MobclickAgent.reportError(getContext(), message);
                                }catch (Exception e){
                                    LogUtil.e(e.getMessage());
                                }
                            } else {
                                String strText = getContext().getResources().getString(R.string.updatedb_incrementing_retry);
                                postEvent(1227, strText);
                            }
                        }else {
                            String strText = getContext().getResources().getString(R.string.updatedb_incrementing_retry);
                            postEvent(1227, strText);
                        }
                    }
                }else{
                    String strText = getContext().getResources().getString(R.string.updatedb_incrementing_unknowmode);
                    postEvent(1227, strText);
                }
            }
        });

        th.start();
    }

    public void deleteDBJournal(String destDBFile){
        try {
            // SQLite's rollback journal sits beside the database as the same path plus "-journal";
            // it is deleted only if it exists as a regular file.
            String dbJournalFile = destDBFile + "-journal";
            File file = new File(dbJournalFile);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }

    public  boolean        replaceFile(String destFile,String srcFile){

        // Once the replace step is recorded this returns true without touching either file.
        if ( getPrefUpdateDBStep() >= UPDATE_STEP_REPLACE  ) return true;

        // The destination is deleted before copying, so a failed copy leaves no destination file.
        FileFunction.deleteFile(destFile);

        boolean bSuccessed = copyFile(srcFile,destFile);
        if ( bSuccessed ){
            setPrefUpdateDBStep(UPDATE_STEP_REPLACE);
            FileFunction.deleteFile(srcFile);
        }

        return bSuccessed;
    }

    /**
     * Returns true only when the source exists and the stream loop ends without an exception; a
     * missing source returns false with no event.
     */
    public boolean         copyFile(String oldPath, String newPath) {
        long copiedBytes = 0;
        int percent = 0;
        int preUpdateProcess = -1;
        boolean bCopyStatus = false;

        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1444];
                long totalSize = oldfile.length();
                while ((byteread = inStream.read(buffer)) != -1) {
                    copiedBytes += byteread;
                    LogUtil.d(copiedBytes);
                    fs.write(buffer, 0, byteread);
                    // Percent is computed from cumulative bytes, for example 1444 of 2888 bytes
                    // gives 50, and event 1220 is posted only when that integer changes.
                    percent = (int) (100.0 * copiedBytes / totalSize);
                    if (preUpdateProcess != percent) {
                        this.postEvent(1220, percent);
                    }
                    preUpdateProcess = percent;
                }
                }
                bCopyStatus = true;
            }
        } catch (Exception e) {
            Log.i("ERROR", "复制单个文件操作出错");
            e.printStackTrace();
        }

        return bCopyStatus;
    }

    public  boolean        moveFile(String destFile,String srcFile){

        boolean bSuccesse = false;
        // Skips the rename only when the replace step is recorded and the destination really
        // exists; otherwise the rename is attempted again.
        if ( (getPrefUpdateDBStep() >= UPDATE_STEP_REPLACE) && FileFunction.fileIsExists(destFile) ) {
            bSuccesse = true;
        }else {
            try {
                // Event 1220 reports 10 before the rename and 100 after it, since a rename gives
                // no intermediate progress.
                postEvent(1220, 10);
                File fSource = new File(srcFile);
                File fDest = new File(destFile);
                if ( fSource.renameTo(fDest) ) {
                    postEvent(1220, 100);
                    bSuccesse = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }

            if ( bSuccesse ) {
                setPrefUpdateDBStep(UPDATE_STEP_REPLACE);
                FileFunction.deleteFile(srcFile);
            }
        }

        return bSuccesse;
    }

    public String        mDestDBFile;
    public String        mUnzipPath;
    public String        mUpdateMode;
}
