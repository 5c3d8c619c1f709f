/*
 * Downloads one file over HTTP with OkHttp, resuming from bytes already on disk, and publishes
 * progress as DownloadTaskEvent type 1006 carrying TaskStatus snapshots on the default EventBus.
 * CreateTask fills HttpTaskInfo and the caller's feedback, sends the request asynchronously and
 * returns at once. The OkHttp callback thread then streams the body to the file, updates size and
 * speed, posts status at most every 200 ms, and sets the final status. The running and finished
 * flags are guarded by the instance monitor; clearing the running state stops the copy loop.
 * mTaskInfo is written by the callback thread and read through getTaskInfo.
 */
package com.quamevan.player.common.download;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class DownloadTaskHttp extends DownloadManagerBase {

    protected OkHttpClient mHttp;

    /**
     * Mutable state of the current task. mErrorCode starts at 9000 and becomes the HTTP status
     * once a response arrives. On a network failure it becomes 111174, and on an exception while
     * copying, 111127.
     */
    public static class HttpTaskInfo{
        public int mTaskId;
        public int mTaskStatus; //0-Init,1-Start, 2-Finish, 3-Error, 4-Partial
        public String mFileName;
        public String mFilePath; //temp 数据保存到目录
        public long mFileSize; //文件大小
        public long mDownloadSize;
        public long mDownloadSpeed;
        public String mInitUrl;
        public int mErrorCode;  //HTTP status code or 111000-based error code
        public long mAutoId;    //下载文件标示ID
        public long mSubGroupId; // 整个轮换影视编号 film_id
        public int mTaskMode;
    }

    /**
     * Replaced by every CreateTask call, so one instance tracks only its latest task.
     */
    protected HttpTaskInfo mTaskInfo;
    private boolean mIsFinished = false;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOP = 2;

    /**
     * Speed is the byte count over a window of at least this many milliseconds, not normalised by
     * the window length. For example, 650000 bytes read over 1300 ms stores 650000.
     */
    public static final int CALC_INTERVAL = 1000; //计算时间间隔1秒
    /**
     * Minimum gap in milliseconds between progress events during the copy loop.
     */
    public static final int POSTEVENT_INTERVAL = 200;

    protected int mRunningState = STATE_IDLE;

    /**
     * Setting STATE_STOP from another thread is how a running copy is told to stop; the loop
     * checks isRunning after each buffer.
     */
    public void setRunning(int state)
    {
        synchronized(this) {
            mRunningState = state;
        }
    }
    public boolean isRunning()
    {
        synchronized(this) {
            if( mRunningState == STATE_RUNNING )
                return true;
        }
        return false;
    }

    public boolean isIsFinished() {
        synchronized(this) {
            return mIsFinished;
        }
    }

    public void setFinished(boolean flag)
    {
        synchronized(this) {
            mIsFinished = flag;
        }
    }

    public HttpTaskInfo getTaskInfo()
    {
        return mTaskInfo;
    }

    /**
     * Static, so ids rise across all instances: the first call returns 100001, the next 100002.
     */
    private static int mTaskIdBase = 100000;

    public int newTaskId()
    {
        mTaskIdBase++;
        return mTaskIdBase;
    }

    public DownloadTaskHttp(Context context, String initDownloadPath, String initDownloadFileName)
    {
        super(context, initDownloadPath, initDownloadFileName);
    }

    @Override
    public int CreateTask(DownloadManagerXL.DownloadRawTask task, final TaskCookFeedback feedback) {
        try {

            // Fresh state for each task, so events from a previous task on this instance are not
            // mixed in.
            mTaskInfo = new HttpTaskInfo();
            Request.Builder builder = new Request.Builder()
                    .url(task.mStrUrl);

            addHttpHeaders(builder, task.mHttpHeaders);

            // Bytes already on disk become the resume point. The file is later opened in append
            // mode when the server answers with a partial response, so new bytes follow them.
            mTaskInfo.mDownloadSize = getFileLength(task.mSavePath,task.mFileName);

            // Asks only for the missing tail. With 5000 bytes on disk the header is "bytes=5000-";
            // HTTP header names are case-insensitive.
            if (mTaskInfo.mDownloadSize > 0) {
                builder.addHeader("RANGE", "bytes=" + mTaskInfo.mDownloadSize+"-");
            }

            mTaskInfo.mFilePath = task.mSavePath;
            mTaskInfo.mFileName = task.mFileName;

            mTaskInfo.mTaskId = newTaskId();
            mTaskInfo.mAutoId = task.mAutoID;
            mTaskInfo.mSubGroupId = task.mSubGroupID;
            mTaskInfo.mTaskMode = task.mTaskMode;

            // Marked started with placeholder code 9000 before any response. The same code is
            // mirrored into feedback and returned when enqueueing succeeds.
            mTaskInfo.mTaskStatus = 1;
            mTaskInfo.mErrorCode = 9000;
            mTaskInfo.mInitUrl = task.mInitUrl;

            feedback.nTaskId = mTaskInfo.mTaskId;
            feedback.nErrorCode = 9000;
            feedback.mTaskMode = task.mTaskMode;
            feedback.mInitUrl = task.mInitUrl;
            feedback.mAutoId = task.mAutoID;
            feedback.mPlayUrl = task.mStrUrl;
            feedback.mSavePath = mTaskInfo.mFilePath;
            feedback.mFileName = mTaskInfo.mFileName;
            feedback.strUrl = task.mStrUrl;
            feedback.mSubGroupId = task.mSubGroupID;

            // Flags are set before enqueue so the callback already sees the running state when the
            // body starts arriving.
            setRunning(STATE_RUNNING);
            setFinished(false);

            Request request = builder.build();


            mHttp = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
                    .build();

            // enqueue returns immediately. The callback runs on an OkHttp thread, and every later
            // status change arrives only through events.
            mHttp.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure ends the task with status 3 and code 111174, reported by
                    // one final event.
                    setRunning(STATE_STOP);
                    mTaskInfo.mTaskStatus = 3;
                    mTaskInfo.mErrorCode = 111174;//Network Error, error code 174
                    TaskStatus ts1 = new TaskStatus();
                    CheckingAndPostTask(mTaskInfo, ts1);
                    postEvent(1006, ts1);
                }
                // Callback fields: numReadedTemp is the running total including resumed bytes, and
                // numSpeedTemp is that total at the start of the current speed window.
                long numReadedTemp;
                long numSpeedTemp;

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // 16 KiB read buffer.
                    final int BUFFER_SIZE = 2048*8;
                    final byte[] buf = new byte[BUFFER_SIZE];
                    long time, len;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    // The HTTP status becomes the error code for every response, successful or
                    // not.
                    mTaskInfo.mErrorCode = response.code();
                    if (response.isSuccessful()) {
                        try {
                            int bytesRead = 0;

                            mTaskInfo.mTaskStatus = 1;
                            ResponseBody rb = response.body();
                            numReadedTemp = 0;
                            if( rb != null ) {

                                is = rb.byteStream();
                                time = System.currentTimeMillis();
                                len = rb.contentLength();
                                // Status 206 means the server honoured Range, so the file is
                                // opened for append. Any other 2xx sends the whole file, so the
                                // offset resets to 0 and the file is truncated.
                                boolean bPartial = response.code() == 206;
                                if( !bPartial ) {
                                    mTaskInfo.mDownloadSize = 0;
                                }
                                // contentLength is -1 when unknown, and then mFileSize stays -1.
                                // Otherwise the total is remaining plus already on disk: 5000 on
                                // disk plus a 95000-byte body gives 100000.
                                if( len >= 0 ) {
                                    len += mTaskInfo.mDownloadSize;
                                }
                                mTaskInfo.mFileSize = len;
                                // Counting starts from the bytes already on disk when the range is honoured.
                                numReadedTemp = mTaskInfo.mDownloadSize;
                                long newTime = 0;
                                numSpeedTemp = numReadedTemp;
                                boolean bExit = false;

                                File tempFile = new File(mTaskInfo.mFilePath,mTaskInfo.mFileName);
                                fos = new FileOutputStream(tempFile, bPartial);

                                long lastPostEventTime = 0;
                                // Ends at end of stream or once the running flag is cleared. The
                                // buffer just read is written before the flag is checked.
                                while (!bExit && (bytesRead = is.read(buf)) != -1) {

                                    fos.write(buf, 0, bytesRead);
                                    numReadedTemp += bytesRead;
                                    if( isRunning() ) {
                                        mTaskInfo.mDownloadSize = numReadedTemp;
                                        long newCurrentTime = System.currentTimeMillis();
                                        newTime = newCurrentTime - time;
                                        // Closes a speed window once at least CALC_INTERVAL ms
                                        // have passed, then starts the next one from the current
                                        // total.
                                        if( newTime >= CALC_INTERVAL )
                                        {
                                            mTaskInfo.mDownloadSpeed = (numReadedTemp - numSpeedTemp);

                                            time = newCurrentTime;
                                            numSpeedTemp=numReadedTemp;
                                        }
                                        // lastPostEventTime starts at 0, so the first chunk posts
                                        // at once and later chunks post at most every
                                        // POSTEVENT_INTERVAL ms.
                                        if( newCurrentTime - lastPostEventTime > POSTEVENT_INTERVAL ) {
                                            TaskStatus ts = new TaskStatus();
                                            CheckingAndPostTask(mTaskInfo, ts);
                                            postEvent(1006, ts);
                                            lastPostEventTime = newCurrentTime;
                                        }


                                    }
                                    else
                                    {
                                        // Stop requested: the copy ends, keeping the bytes written
                                        // so far for a later resume.
                                        bExit = true;
                                        break;
                                    }
                                }

                                fos.flush();
                                // With 100000 expected, stopping at 60000 gives status 4
                                // (Partial). When the length is unknown (-1), any completed read
                                // counts as finished (2).
                                if( numReadedTemp >= len )
                                {
                                    mTaskInfo.mTaskStatus = 2;
                                }
                                else
                                {
                                    mTaskInfo.mTaskStatus = 4;
                                }
                            }
                            else
                            {
                                //No body: only the current status is reported
                                return;
                            }
                        }catch (Exception e)
                        {
                            // An exception while copying overrides the HTTP code with 111127 and
                            // status 3.
                            mTaskInfo.mTaskStatus = 3;
                            mTaskInfo.mErrorCode = 111127;//Execption Error, error code 127
                        }
                        finally {
                            // Runs after completion, after an exception and after the no-body
                            // return. It stops the task, closes both streams and posts the final
                            // status.
                            setRunning(STATE_STOP);
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    //Do nothing
                                }
                            }

                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    //Do nothing
                                }
                            }

                            TaskStatus ts = new TaskStatus();
                            CheckingAndPostTask(mTaskInfo, ts);
                            postEvent(1006, ts);
                        }
                        // Reached only when a body was present, because the no-body return skips
                        // this after the finally block runs.
                        setFinished(true);
                        setRunning(STATE_STOP);
                    }
                    else {
                        // A non-2xx response is marked finished as an error with its HTTP code.
                        response.close();
                        // A non-2xx response ends the task with status 3, keeping the HTTP status
                        // as the error code.
                        mTaskInfo.mTaskStatus = 3;
                        setFinished(true);
                        setRunning(STATE_STOP);
                        TaskStatus ts = new TaskStatus();
                        CheckingAndPostTask(mTaskInfo, ts);
                        postEvent(1006, ts);
                    }
                }
            });

        }catch (Exception e)
        {
            // Reached when building the request or client throws before enqueue; the caller then
            // gets 111046.
            e.printStackTrace();
            LogUtil.e( e, e.getMessage() );
            feedback.nErrorCode = 111046;
        }
        return feedback.nErrorCode;
    }

    /**
     * Each entry is added with addHeader, so names already on the builder are kept alongside
     * rather than replaced. Keys and values are converted with toString.
     */
    public void addHttpHeaders(Request.Builder builder, Map<?,?> mHttpHeaders ) {
        if (mHttpHeaders != null && !mHttpHeaders.isEmpty()) {
            for (Object key : mHttpHeaders.keySet()) {
                String srcValue = mHttpHeaders.get(key).toString();
                builder.addHeader(key.toString(), srcValue);
            }
        }
    }

    public String getUrlFileName(String strUrl)
    {
        return FileFunction.MD5String(strUrl);
    }

    //For breakpoint continuingly of downloading
    public long getFileLength( String path, String name)
    {
        // Returns 0 when the file is missing, is not a regular file, or any check throws, so the
        // download restarts from the beginning.
        long nRet = 0;
        try{
            File file = new File(path, name);
            if( file!=null && file.isFile() && file.exists() )
            {
                nRet = file.length();
            }
        }catch(Exception ex)
        {
        }
        return nRet;
    }

    /**
     * Copies the live state into a new TaskStatus for each event, so a posted event does not
     * change as mTaskInfo keeps updating. Returns the copied status.
     */
    public int CheckingAndPostTask(HttpTaskInfo hi, TaskStatus ts) {
        ts.mTaskStatus = hi.mTaskStatus;
        ts.mDownloadSize = hi.mDownloadSize;
        ts.mDownloadSpeed = hi.mDownloadSpeed;
        ts.mFileSize = hi.mFileSize;
        ts.mTaskId = hi.mTaskId;
        ts.mAutoId = hi.mAutoId;
        ts.mSubGroupId = hi.mSubGroupId;
        ts.mTaskMode = hi.mTaskMode;
        ts.mErrorCode = hi.mErrorCode;

        return hi.mTaskStatus;
    }

    /**
     * Events are posted without a PostDLEvent callback and reach subscribers of the default
     * EventBus.
     */
    public void postEvent(int msgType, Object data)
    {
        DownloadTaskEvent event = new DownloadTaskEvent( msgType, data );

        EventBus.getDefault().post( event );
    }
}
