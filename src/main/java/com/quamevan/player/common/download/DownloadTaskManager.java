/*
 * Keeps download tasks in a map keyed by an MD5 of the download URL plus a fixed suffix. Adding
 * the same URL twice is rejected. Start, stop and remove look a task up by that key and return 0
 * on success, 1 for a duplicate add and 2 when no task has the key.
 */
package com.quamevan.player.common.download;

import com.quamevan.player.common.StringEncodeFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTaskManager {
    private int Task_ID_Base = 1000;
    private String Task_MD5 = "wmmediaplayer_2017";

    private Lock lockTask = new ReentrantLock();
    private Map<String,DownloadTaskBase> mTaskList = new HashMap<String,DownloadTaskBase>();

    public DownloadTaskManager()
    {

    }

    /**
     * The same URL always yields the same key, which is how duplicates are detected.
     */
    private String GeneratId(String url)
    {
        return StringEncodeFunction.MD5String(url+Task_MD5);
    }

    private boolean IsTaskExist(String id)
    {
        return mTaskList.containsKey( id );
    }

    /**
     * Returns 0 when stored and 1 when a task with the same URL key exists; the generated key is
     * not returned to the caller.
     */
    public int addTask(DownloadTaskBase task, String extra)
    {
        String id = GeneratId(task.mDownloadUrl);
        if( !IsTaskExist(id) )
        {
            mTaskList.put( id, task );
            return 0;
        }
        return 1;
    }

    /**
     * startTask is looked up with extra as the key. The new task starts only when extra equals the
     * id from GeneratId; otherwise 2 is returned and the task stays in the map.
     */
    public int addStartTask(DownloadTaskBase task, String extra)
    {
        int nRet = addTask(task,extra);
        if( nRet == 0 )
        {
            nRet = startTask(extra);
        }
        return nRet;
    }

    /**
     * The task is stopped first, and removed only when it was found (stopTask returned 0).
     */
    public int removeTask(String taskid)
    {
        int nRet = stopTask(taskid);
        if( nRet == 0 )
        {
            mTaskList.remove(taskid);
        }
        return nRet;
    }

    public int startTask(String taskid)
    {
        int nRet = 2;
        DownloadTaskBase task = mTaskList.get(taskid);
        if( task != null )
        {
            task.start();
            nRet = 0;
        }
        return nRet;
    }

    public int stopTask(String taskid)
    {
        int nRet = 2;
        DownloadTaskBase task = mTaskList.get(taskid);
        if( task != null )
        {
            task.stop();
            nRet = 0;
        }
        return nRet;
    }

}
