/*
 * Base for a background worker. StartRunningThread starts a thread that calls the subclass's
 * DoRunning in a loop while a running flag is set, sleeping getSleepMills between passes only when
 * DoRunning returns false. The flag and the sleep length are guarded by the instance monitor.
 * StopRunningThread, also called from finalize, clears the flag, and the loop ends after the
 * current pass. Static helpers build per-task save folders under a shared static save path, and
 * events go to the default EventBus as normal or sticky posts.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 抽象管理基类 下载管理线程基础
 *
 */
public abstract class DownloadManagerBase {

    private Context mContext;
    private boolean mRunning = false;
    /**
     * Default pause of 300 ms after a pass that returns false. It is read again at each idle pass,
     * so a change applies to the next sleep.
     */
    private long mSleepMills = 300;
    /**
     * Shared by every subclass and instance. If it is null, new File(null, name) in getSaveFolder
     * yields only the folder name with no parent.
     */
    protected static String mSavePath;

    public DownloadManagerBase(Context context)
    {
        mContext = context;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        StopRunningThread();
    }

    //返回运行context
    public Context getContext(){return mContext;}

    //设置运行状态
    public void setRunningState(boolean running)
    {
        synchronized (this) {
            mRunning = running;
        }
    }

    //取得运行状态
    public boolean isRunning()
    {
        synchronized (this) {
            return mRunning;
        }
    }

    //设置休眠时长
    public void setSleepMills(long mills)
    {
        synchronized (this){
            mSleepMills = mills;
        }
    }

    //取得休眠时长
    public long getSleepMills()
    {
        synchronized (this){
            return mSleepMills;
        }
    }

    //线程运行实体方法
    public abstract boolean DoRunning();


    /**
     * 线程休眠
     * @param mills 毫秒单位
     */
    public void mySleep(long mills)
    {
        // An interrupt only cuts this sleep short and is logged; the worker loop continues while
        // the running flag is true.
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }

    /**
     * 停止线程运行
     */
    public void StopRunningThread()
    {
        setRunningState(false);
    }

    /**
     * 启动线程，开始运行
     */
    public void StartRunningThread()
    {
        // A second call while the flag is set returns without starting another thread.
        if (isRunning()) {
            return;
        }
        setRunningState(true);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while(isRunning())
                {
                    // A true result means a pass should follow at once, so the loop skips the
                    // sleep.
                    if (DoRunning() == false) {
                        mySleep(getSleepMills());
                    }
                }
            }
        });
        t.start();
    }

    /**
     * 取得实时文件夹
     */
    public static String getSaveFolder(String oldLocalUrl, String initUrl, String filmStageName, String filmName)
    {
        String saveFolder = "";
        // Reuses the folder of an existing file at oldLocalUrl. Otherwise it builds a name from
        // the film name, the stage name and FileFunction.MD5String of initUrl, so film A with
        // stage 1 gives __A1__ followed by that value and __, under the save path.
        if (oldLocalUrl != null && FileUtils.fileIsExists(oldLocalUrl)) {
            saveFolder = FileUtils.getParentPath(oldLocalUrl);
        }else {
            String sFolderName = getSavePath();
            String fname = replacePathInvalidChats("__" + filmName + (filmStageName == null ? "" : filmStageName) + "__" + FileFunction.MD5String(initUrl) + "__");
            saveFolder = new File(sFolderName, fname).getAbsolutePath();
        }
        return saveFolder;
    }

    /**
     * 替换对文件名无效的字符
     */
    private static String replacePathInvalidChats(String fname)
    {
        // Each of these nine characters becomes an underscore, so A:B?C becomes A_B_C.
        String[] arr = new String[]{"\\", "/", "*", ":", "?", "\"", "<", ">", "|"};
        String result = fname;
        for(int i=0; i<arr.length; ++i)
        {
            result = result.replace(arr[i], "_");
        }
        return result;
    }

    //取得保存目录
    public static String getSavePath(){return mSavePath;}

    /**
     * 设置保存目录
     * @param savePath
     */
    public static void setSavePath(String savePath)
    {
        mSavePath = savePath;
    }

    public static String getSaveFolder(DownloadTaskBase task)
    {
        return getSaveFolder(task.mLocalUrl, task.mInitUrl, task.mFilm_stage_name, task.mName);
    }

    /**
     * 向UI抛消息
     * @param what
     * @param object
     */
    public void postEvent(int what, Object object)
    {
        DownloadTaskEvent event = new DownloadTaskEvent(what, object);
        EventBus.getDefault().post(event);
    }

    /**
     * EventBus keeps sticky posts and delivers them to subscribers that register later.
     */
    public void postStickyEvent(int what, Object object)
    {
        DownloadTaskEvent event = new DownloadTaskEvent(what, object);
        EventBus.getDefault().postSticky(event);
    }
}
