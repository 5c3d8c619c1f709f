/*
 * Queues raw download tasks and admits them to a DownloadTaskManager from a background loop. Every
 * 100 ms the loop pops one task, checks its mode against the running task count, the max task
 * count and a list of group URLs that hold slots, then either hands the task on or re-queues it at
 * the tail. Init must run to start the loop, and unInit stops it at its next check. The queue is
 * guarded by a ReentrantLock; the group list, max count and running flag are guarded by the object
 * monitor.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadManagerBase.TaskCook;
import com.quamevan.player.common.download.DownloadManagerXL.DownloadRawTask;
import com.quamevan.player.common.download.TaskCookFeedback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadWaitManager {

	/**
	 * FIFO: the loop polls the head and puts a rejected task back at the tail, so one blocked task
	 * does not stop the others from being tried.
	 */
	private Queue<DownloadRawTask>	mRawTaskList = new LinkedList<>();
	private Lock					lockRawTask	= new ReentrantLock();

	private DownloadTaskManager mTaskMgr;

	private int	mMaxDownloadTaskCount = 1;
	/**
	 * URLs of admitted mode-2 tasks. Each counts as a held slot in later mode-2 checks until
	 * removeGroupUrl drops it.
	 */
	private ArrayList<String> mGroupInitUrlList = new ArrayList<String>();
	private boolean	mRunningState  = false;


	public DownloadWaitManager(Context context, String root_path, String app_client_ver) {
		mTaskMgr = new DownloadTaskManager(context, root_path, app_client_ver);
	}
	
	public void onTaskFinished(int err_code, String initUrl) {
		
	}
	public void Init() {
		// The flag is set before the thread starts; otherwise the loop's first check could read
		// false and exit at once.
		setRunningState(true);
		RunWaitTaskInThread();
		mTaskMgr.Init();		
	}
	
	public void unInit() {
		// Only clears the flag; the loop thread ends after its current iteration and sleep,
		// without being joined.
		setRunningState(false);
	}
	
	public boolean addGroupUrl(String initUrl) {
		synchronized (this) {
			if (-1 == findGroupUrl(initUrl)) {
				mGroupInitUrlList.add(initUrl);
				return true;
			}
			return false;
		}

	}

	public void removeGroupUrl(String initUrl) {
		synchronized (this) {
			int i = findGroupUrl(initUrl);

			if (i >= 0) {
				mGroupInitUrlList.remove(i);
			}
		}

	}

	/**
	 * Linear scan returning the index of the first equal entry, or -1. It takes no lock itself, so
	 * direct callers must hold the monitor as the methods here do.
	 */
	public int findGroupUrl(String initUrl) {
		int found = -1;
		int i = 0;
		do {
			if (i == mGroupInitUrlList.size()) {
				found = -1;
				break;
			}

			if (mGroupInitUrlList.get(i).equals(initUrl)) {
				found = i;
				break;
			}

			i++;
		} while (true);

		return found;
	}

	public boolean isGroupUrl(String initUrl) {
		synchronized (this) {
			return (findGroupUrl(initUrl) >= 0) ? true:false;
		}
	}
	public int getGroupUrlCount() {
		synchronized (this) {
			return mGroupInitUrlList.size();
		}
	}
	public int getMaxTaskCount() {
		return mMaxDownloadTaskCount;
	}

	public void setMaxTaskCount(int maxTaskCount) {
		synchronized (this) {
			mMaxDownloadTaskCount = maxTaskCount;
		}

	}
	
	public TaskCook findTaskCook(String initUrl) {
		return mTaskMgr.findTaskCook(initUrl);
	}
	
	public TaskCook findTaskCook(long local_task_id) {
		return mTaskMgr.findTaskCook(local_task_id);
	}
	
	public TaskCookFeedback updateTaskMode(final String initUrl,final int task_mode) {
		return mTaskMgr.updateTaskMode(initUrl, task_mode);
	}
	
	public void setPlayTaskId(long local_task_id) {
		mTaskMgr.setPlayTaskId(local_task_id);
	}
	public long getPlayTaskId() {
		return mTaskMgr.getPlayTaskId();
	}
	
	public void releasePlayTaskId() {
		mTaskMgr.releasePlayTaskId();
	}
	
	public void addWaitTask(DownloadRawTask raw_task) {
		lockRawTask.lock();
		try {
			mRawTaskList.add(raw_task);
		} finally {
			lockRawTask.unlock();
		}
	}

	/**
	 * Removes only the first match; breaking right after remove keeps the for-each from continuing
	 * over the modified list.
	 */
	public void removeWaitTask(String initUrl) {
		lockRawTask.lock();
		try {
			for (DownloadRawTask dl_raw_task: mRawTaskList) {
				if (dl_raw_task.mInitUrl.equals(initUrl)) {
					mRawTaskList.remove(dl_raw_task);
					break;
				}
			}
		} finally {
			lockRawTask.unlock();
		}
	}
	
	/**
	 * Returns null when the queue is empty, which the loop treats as idle.
	 */
	public DownloadRawTask popWaitTask() {
		DownloadRawTask dl_raw_task = null;
		lockRawTask.lock();
		try {
			if (!mRawTaskList.isEmpty()) {
				dl_raw_task = mRawTaskList.poll();
			}

		} catch(Throwable t) {

		}
		lockRawTask.unlock();
		
		return dl_raw_task;
		
	}
	/**
	 * Returns the first queued task with this URL without removing it, or null.
	 */
	public DownloadRawTask findSameRawTask(String initUrl) {
		DownloadRawTask dl_raw_task = null;
		lockRawTask.lock();
		try {
			for (DownloadRawTask task: mRawTaskList) {
				if (task.mInitUrl.equals(initUrl)) {
					dl_raw_task = task;
					break;
				}
			}
		} catch(Throwable t) {
		}
		lockRawTask.unlock();
		
		return dl_raw_task;
		
	}
	
	public void setRunningState(boolean runningState) {
		synchronized (this) {
			this.mRunningState = runningState;
		}

	}

	public boolean getRunningState() {
		synchronized (this) {
			return mRunningState;
		}
	}

	/**
	 * For any nonzero running_state, a queued raw task with the same URL is dropped first, so the
	 * loop cannot start it later.
	 */
	public void addTaskRawControl(long task_id, int running_state) {
		if (0 != running_state) {
			String initUrl = mTaskMgr.findTaskCook(task_id).mInitUrl;
			removeWaitTask(initUrl);
		}
		mTaskMgr.addTaskRawControl(task_id, running_state);
	}

	public void RunWaitTaskInThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (getRunningState()) {
					DownloadRawTask dl_raw = popWaitTask();
					if (null != dl_raw) {
						boolean allow_run = false;
						
						// mode 1 always runs; modes 0 and 2 wait for a free slot
						if (dl_raw.mTaskMode != 1) {
							int run_task_count = mTaskMgr.getDownloadTaskCount();
							// Strict comparison: with a max of 1 and one task running, nothing in
							// mode 0 or 2 is admitted.
							if (getMaxTaskCount() > run_task_count) {
								if (dl_raw.mTaskMode == 2) {
									if (!isGroupUrl(dl_raw.mInitUrl)) {
										// A new group URL also needs room beyond the held group
										// slots. For example, with max 3 and one task running, a
										// single held group URL gives 1 + 1 < 3, so the task is
										// admitted and its URL recorded; with two held URLs, 2 + 1
										// is not below 3, so it is re-queued.
										if ((getGroupUrlCount() + run_task_count) < getMaxTaskCount()) {
											allow_run = true;
											addGroupUrl(dl_raw.mInitUrl);
										}
									} else {
										allow_run = true;
									}
								} else if (dl_raw.mTaskMode == 0) {
									// Mode 0 needs only a free slot. Mode values other than 0, 1
									// and 2 are never admitted and go back to the queue each pass.
									allow_run = true;
								}
							}
						} else {
							allow_run = true;
						}
						
						if (allow_run) {
							mTaskMgr.addRawTask(dl_raw);
						} else {

							addWaitTask(dl_raw);
						}
						// The loop sleeps after each task, so it handles at most about ten tasks
						// per second.
						mySleep(100);
					} else {
						mySleep(100);
					}
					

				}
				
			}
		}).start();
	}

	/**
	 * An interrupt only ends the sleep early and is logged; the loop keeps running.
	 */
	public static void mySleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
			LogUtil.e(e, e.getMessage());
		}
	}
}
