/*
 * Runs a text file of SQL statements against a greenDAO Database and posts progress on the default
 * EventBus. Each run reads the file twice: a first pass counts non-empty lines, reset() rewinds,
 * and a second pass joins non-empty lines until isSqlLineEnd accepts the text, runs it, and posts
 * a 1220 event with the percent of lines used. executeSql2 runs the Database overload on the
 * session database from the stored context, while executeSql(String) wraps the whole run in one
 * transaction and returns an ExecResult.
 */
package com.quamevan.player.updatedb.updatesql;

import android.content.Context;
import android.database.SQLException;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;

public class ExecSql {
    /**
     * mAllCount is the number of non-empty lines, not statements; mSuccessedCount and mFailedCount
     * count statements, and mErrorText holds each SQLException message preceded by a newline.
     */
    public static class ExecResult{
        public int mAllCount = 0;
        public int mSuccessedCount = 0;
        public int mFailedCount = 0;
        public String mErrorText = "";

        public ExecResult(int allcount,int successedCount, int failedCount, String errortext) {
            mSuccessedCount = successedCount;
            mFailedCount = failedCount;
            mErrorText = errortext;
            mAllCount = allcount;
        }
    }
    /**
     * executeSql(String) and executeSql2 read this through getContext() to open FilmDBUtil's
     * session, so set it before calling either of them.
     */
    private Context mContext = null;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context){
        this.mContext = context;
    }

    /**
     * Begins no transaction of its own; an SQLException on one statement is logged by execSQL and
     * the following statements still run.
     */
    public int executeSql(Database db, String filename) {
        int iResult = 0;
        int iAllCount = 0;

        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            File f = new File(filename);
            in = new InputStreamReader(new FileInputStream(f));
            reader = new BufferedReader(in);
            // The read-ahead limit is one more than the file length, so reset() can rewind to the
            // start after the counting pass reads the whole file.
            reader.mark((int)f.length() + 1);
            String sLine = reader.readLine();
            while (sLine != null) {
            	// Blank lines are skipped in both passes, so the count matches the lines the
            	// second pass consumes.
            	if(sLine.length()>0) {
                    iAllCount++;                       		
            	}
                sLine = reader.readLine();
            }
            reader.reset();
            long timeBegin = System.currentTimeMillis();
            sLine = "";
            String sSQL = sLine;
            int iExecuted = 0;
            while ((sLine = reader.readLine()) != null) {
            	if(sLine.length()>0) {
                    // Lines are joined with no separator, so a statement split over lines must
                    // carry its own spacing at line ends.
                    sSQL += sLine;

                    iExecuted++;
                    // execute each statement as soon as it is complete
                    if(isSqlLineEnd(sSQL)){
                        // A statement runs once the joined text ends it. Otherwise text keeps
                        // building up over the following lines.
                        if(execSQL(db, sSQL)) {
                            iResult++;
                        }
                        int nProgress = (int)(iExecuted*100.0f/iAllCount);
                        postEvent(1220, nProgress);
                        // Cleared only after a complete statement, so trailing text with no
                        // closing ';' is never run.
                        sSQL = "";
                    }
            	}
            }
            reader.close();
            in.close();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        } finally {
            try {
                if (reader != null) reader.close();
                if (in != null) in.close();
            } catch (IOException e) {
                LogUtil.e(e, e.getMessage());
            }
        }
        // Counts statements that ran without SQLException. Any other error stops
        // reading and returns the count so far.
        return iResult;
    }

    /**
     * Same two-pass flow on the session database, but it counts failed statements and keeps their
     * messages.
     */
    public ExecResult executeSql(String filename) {
        int iResult = 0;
        int iFailed = 0;
        int iAllCount = 0;
        String sRet = "";

        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            File f = new File(filename);
            in = new InputStreamReader(new FileInputStream(f));
            reader = new BufferedReader(in);
            Database db = FilmDBUtil.getSession(getContext()).getDatabase();
            // SQLExceptions are caught per statement inside the loop, so one failure does not stop
            // the run; the transaction is marked successful after the last line.
            db.beginTransaction();

            reader.mark((int)f.length() + 1);
            String sLine = reader.readLine();

            while (sLine != null) {
            	if(sLine.length()>0) {
                    iAllCount++;                       		
            	}
                sLine = reader.readLine();
            }
            reader.reset();
            long timeBegin = System.currentTimeMillis();
            sLine = "";
            String sSQL = sLine;
            int iExecuted = 0;
            int nPreProgress = 0;
            while ((sLine = reader.readLine()) != null) {
            	if(sLine.length()>0) {
                    sSQL += sLine;
                    iExecuted++;

                    if(isSqlLineEnd(sSQL)){
                        try {
                            db.execSQL(sSQL);
                            iResult++;
                        }catch (SQLException err) {
                            LogUtil.e("ExecSql->executeSql: sql= ", sSQL, ",err=", err.getMessage());
                            sRet += ("\n"+err.getMessage());
                            iFailed++;
                        }

                        int nProgress = (int)(iExecuted*100.0f/iAllCount);
                        // Posts only when the percent rises, or while it is still 0, which limits
                        // events to about one per percent point.
                        if(nProgress>nPreProgress || 0==nPreProgress) {
                            postEvent(1220, nProgress); 
                            nPreProgress = nProgress;                       	
                        }
                        sSQL = "";
                    }
            	}
            }
            db.setTransactionSuccessful();
            
            reader.close();
            in.close();
            db.endTransaction();

        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("ExecSql->executeSql: err=", e.getMessage());
        } finally {
            try {
                if (reader != null) reader.close();
                if (in != null) in.close();
            } catch (IOException e) {
                LogUtil.e(e, e.getMessage());
            }
        }
        // Returned even after an unexpected error, with the counts reached so far.
        return new ExecResult(iAllCount, iResult, iFailed, sRet);
    }

    /**
     * Returns false instead of throwing on SQLException, so the caller keeps going.
     */
    private boolean execSQL(Database db, String sSQL) {
        boolean bRet = true;
        try {
            db.execSQL(sSQL);
        }catch (SQLException err) {
            err.printStackTrace();
            LogUtil.e(err, err.getMessage());
            bRet = false;
        }
        return bRet;
    }

    /**
     * Delegates to executeSql(Database, String) and logs the elapsed milliseconds when
     * UtilBase.isDebug() is true.
     */
    public int executeSql2(String filename) throws Exception {
        long timeBegin = UtilBase.isDebug()?System.currentTimeMillis():0;
        Database db = FilmDBUtil.getSession(getContext()).getDatabase();
        int nRet = 0;
        nRet = executeSql(db, filename);
        if(UtilBase.isDebug()) {
            LogUtil.d("IncrementDB->executeSql2:time = ",
                    System.currentTimeMillis()-timeBegin);
        }
        return nRet;
    }

    // a statement is complete when it ends with ';' and has an even number of quotes
    public boolean isSqlLineEnd(String sLine){
        // Callers pass only non-empty text, since empty text would throw from charAt(-1). Example:
        // "VALUES('a;b');" ends in ';' with 2 quotes and is complete, while "VALUES('a;" has 1
        // quote, so the next line is appended.
        boolean bRet = true;

        int nFlag = 0;
        if(';'==sLine.charAt(sLine.length()-1)){
            nFlag = 1;
        }
        if(nFlag !=0) {
            int nCount = 0;

            for(int nPos = 0; nPos< sLine.length(); nPos++) {
                if('\''==sLine.charAt(nPos)) {
                    nCount ++;
                }
            }
            if(0==nCount%2)
                nFlag = 1;
            else
                nFlag = 0;
        }
        bRet = nFlag !=0;

        return bRet;
    }

    /**
     * Wraps the type and payload in a DownloadTaskEvent and posts it on the default EventBus.
     */
    public void postEvent(int msgType, Object data ) {
        DownloadTaskEvent event = new DownloadTaskEvent(msgType, data);
        EventBus.getDefault().post(event);
    }
}
