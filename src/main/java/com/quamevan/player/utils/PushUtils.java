/*
 * Turns a "play" push message into video playback. When the type is "play" and a URL is present, a
 * sticky PlayVideoEvent is posted on the default EventBus and the play activity is started from
 * the application context. The event is posted first and, being sticky, stays available for the
 * activity once it subscribes. isLauncherRunnig and isRun use ActivityManager to check whether
 * this app's process is in the foreground or owns a task.
 */
package com.quamevan.player.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.PlayVideoEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PushUtils {
	
	/**
	 * <p>
	 * 启动点播页面
	 * </p>
	 * 
	 * @param messageType
	 *            消息类型
	 * @param videoUrl
	 *            视频播放地址
	 * @param appType
	 *            appType 频道类型
	 */
	public static boolean playActivity(String messageType, String videoUrl, String appType) {
		// Null is checked before isEmpty, so any null argument returns false without throwing.
		if (messageType == null || videoUrl == null || messageType.isEmpty() || videoUrl.isEmpty() || !messageType.equals("play")) {
			return false;
		}
		if (appType == null || appType.isEmpty()) {
			EventBus.getDefault().postSticky(new PlayVideoEvent(false,null,videoUrl));
			Intent iPlay = new Intent(UtilBase.getAppContext(), UtilBase.getPlayActivityClass());

			// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
			// is not an activity.
			iPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UtilBase.getAppContext().startActivity(iPlay);

		} else {
			// appType must parse as a long, for example "12" gives 12L; anything else throws
			// NumberFormatException from here.
			EventBus.getDefault().postSticky(new PlayVideoEvent(false,Long.valueOf(appType),videoUrl));
			Intent iPlay = new Intent(UtilBase.getAppContext(), UtilBase.getPlayActivityClass());
			iPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UtilBase.getAppContext().startActivity(iPlay);
		}
		return true;
	}

	public static boolean playEventBus(String messageType, String videoUrl, String appType) {
		return false;
	}
	
	/**
	 * True when any running process named as this package has foreground importance. The loop
	 * checks every process without stopping early.
	 */
	public static Boolean isLauncherRunnig(Context activity){
		boolean runninged = false;
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> runningList = am.getRunningAppProcesses();
		String packageName = UtilBase.getPackageName();
		for(ActivityManager.RunningAppProcessInfo running: runningList) {
			if(running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && packageName.equals(running.processName)) {
				runninged = true;
			}
		}
		return runninged;
	}
	
	public static Boolean isRun(Context activity){
		boolean running = false;
		String packageName = UtilBase.getPackageName();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null) {
			return false;
		}
		// Looks at up to 100 tasks and matches the package at either end of each task's stack.
		// Since Android 5.0 this call returns only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo rti: taskList) {
			if (rti.topActivity.getPackageName().equals(packageName) || rti.baseActivity.getPackageName().equals(packageName)) {
				running = true;
			}
		}
		return running;
	}
	
	/**
	 * 响应接收到的推送
	 * 
	 */
	public static void respondReceiverPush(Context context, String messageType, String videoUrl, String appType){
		// The same filter as playActivity, but using TextUtil.isEmpty and returning nothing.
		if (TextUtil.isEmpty(messageType) || TextUtil.isEmpty(videoUrl) || !messageType.equals("play")) {
			return;
		}

		if (TextUtil.isEmpty(appType)) {
			EventBus.getDefault().postSticky(new PlayVideoEvent(false,null,videoUrl));
		} else {
			EventBus.getDefault().postSticky(new PlayVideoEvent(false,Long.valueOf(appType),videoUrl));
		}

		Intent iPlay = new Intent(UtilBase.getAppContext(), UtilBase.getPlayActivityClass());
		iPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UtilBase.getAppContext().startActivity(iPlay);
	}
}
