/*
 * Integer status codes for a download task; completion is 0, and 9 marks an unrecognised status.
 */
package com.quamevan.player.download;

public class DownloadTaskState {

		public static final int TASK_STATUS_DOWNLOADING = 1;			// 下载中
		public static final int TASK_STATUS_DONE		= 0;			// 下载完成

		public static final int TASK_STATUS_PAUSED		= 2;			// 暂停
		public static final int TASK_STATUS_FAILED		= 3;			// 失败

		public static final int TASK_STATUS_UNKNOW 		= 9;			// 未知
}
