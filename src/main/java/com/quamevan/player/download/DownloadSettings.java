/*
 * Allows a download to start when no network is reported or Wi-Fi is available; on other networks
 * the saved non-Wi-Fi preference decides.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.download.CacheSettingUtil;

public class DownloadSettings {

	/**
	 * 判断是否可以开始下载任务
	 */
	public static boolean isAllowStartTask(Context context) {		
		if (NetUtil.Companion.isNetworkAvailable(context)) {
			if (!NetUtil.Companion.isWIFIAvailable(context)) {
				return CacheSettingUtil.getAllowNonWifiInSP(context);
			}
		}
		return true;
	}
}
