/*
 * Runs one file download on a worker thread through the xUtils HttpUtils downloader while the
 * calling thread waits. The worker's callbacks write a shared state (unknown, loading, succeeded
 * or failed) under the object's lock. downloadFile polls that state until it shows success or
 * failure, or about 30 seconds pass, and on timeout cancels the handler the worker stored.
 */
package com.quamevan.player.common.download;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.StringEncodeFunction;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpDownloadFile {
	public static final int DOWNLOAD_UNKNOW =  0;
	public static final int DOWNLOAD_LOADING = 1;
	public static final int DOWNLOAD_SUCCESSED = 2;
	public static final int DOWNLOAD_FAILED = 3;
	
	/**
	 * In this code it is read and written only through the two synchronized accessors, so the
	 * worker and the waiting thread see each other's updates.
	 */
	protected int mHttpDownloadState = DOWNLOAD_UNKNOW;
	/**
	 * Volatile because the worker sets it and the waiting thread reads it in order to cancel.
	 */
	private volatile HttpHandler<File> mDownloadHandler;
	public String mThreadDownloadUrl;
	public String mThreadDownloadLocalPath;
	
	public void setCurrentDownload(int state)
	{
		synchronized (this) {
			mHttpDownloadState = state;
		}
	}
	
	public int getCurrentDownload()
	{
		int nRet = DOWNLOAD_UNKNOW;
		synchronized (this) {
			nRet = mHttpDownloadState;
		}
		return nRet;
	}
	/**
	 * 下载文件
	 * @param sourceUrl
	 * @param targetPath
	 * @return
	 */
	private int downloadFile(final String sourceUrl, final String targetPath){
		FileFunction.deleteFile(targetPath);
		mThreadDownloadUrl = sourceUrl;
		mThreadDownloadLocalPath = targetPath;
		Thread downloadThread = new Thread(new Runnable(){
			@Override
			public void run() {
				setCurrentDownload(DOWNLOAD_UNKNOW);
				HttpUtils httpUtils = new HttpUtils();
				// 设置超时时间
				httpUtils.configCurrentHttpCacheExpiry(10000);
				httpUtils.configTimeout(5000);
				// 支持断点续传和下载完成后自动重命名
				HttpHandler<File> handler = httpUtils.download(StringEncodeFunction.UrlEncode(mThreadDownloadUrl),
						mThreadDownloadLocalPath, true, true, new RequestCallBack<File>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								setCurrentDownload(DOWNLOAD_LOADING);
							}
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								setCurrentDownload(DOWNLOAD_SUCCESSED);
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								setCurrentDownload(DOWNLOAD_FAILED);
							}
				});
				mDownloadHandler = handler;
				if(handler.getState() == HttpHandler.State.FAILURE) {
					setCurrentDownload(DOWNLOAD_FAILED);
				}
			}
		});
		// Cleared and reset before start, so a handler or final state left by an earlier call
		// cannot end the wait early or be cancelled by mistake.
		mDownloadHandler = null;
		setCurrentDownload(DOWNLOAD_UNKNOW);
		downloadThread.start();
		
		// 150 turns of 200 ms give a 30 second limit. An interrupted sleep skips the decrement, so
		// interrupts lengthen the wait.
		int nLoopCount = 150;
		while(nLoopCount > 0 && 
				getCurrentDownload() != DOWNLOAD_SUCCESSED && getCurrentDownload() != DOWNLOAD_FAILED) {
			try {
				Thread.sleep(200);
				--nLoopCount;
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogUtil.e(e, e.getMessage());
			}
		}
		// Still unknown or loading after the limit, so the handler is cancelled if the worker has
		// already stored it. The returned state is whatever the callbacks had set.
		if(getCurrentDownload() != DOWNLOAD_SUCCESSED && getCurrentDownload() != DOWNLOAD_FAILED) {
			HttpHandler<File> pending = mDownloadHandler;
			if(pending != null) {
				pending.cancel();
			}
		}
		return getCurrentDownload();
	}
}
