/*
 * Wires the ByteDance open ad SDK into the app's AdContainerHolder lifecycle. onAppCreate
 * initializes TTAdSdk with the configured app id and app name, and instanceAdContainer then
 * creates one ByteDanceAdContainer per AdInfo. The init must run before any BDAdCreator is built,
 * because BDAdCreator reads TTAdSdk.getAdManager() when it is constructed. The attach,
 * first-activity and exit hooks do nothing.
 */
package com.quamevan.player.ad.bd

import android.app.Activity
import android.app.Application
import android.content.Context

import com.quamevan.player.ad.R
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdContainerHolder
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk

class BDAdContainerHolder : AdContainerHolder {
    override fun onAppCreate(application: Application) {
        // Uses UtilBase's app context rather than the passed application, turns SDK logging on
        // only when UtilBase.isDebug() is true, and keeps multi-process support off.
        TTAdSdk.init(UtilBase.getAppContext(),
                TTAdConfig.Builder()
                        .appId(BDConstants.APP_ID)
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName(TextUtil.getString(R.string.app_name))
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(UtilBase.isDebug()) //测试阶段打开，可以通过日志排查问题
                        .directDownloadNetworkType(4, 5, 3, 2) //允许直接下载的网络状态集合
                        .supportMultiProcess(false) //是否支持多进程，true支持
                        .build())
    }

    override fun onAppAttachBaseContext(application: Application?, base: Context) {

    }

    override fun onFirstActCreate(activity: Activity?) {

    }

    /**
     * A container is always created. A null listener is simply not attached, so the container
     * keeps whatever listener it starts with.
     */
    override fun instanceAdContainer(listener: OnAdDisplayListener?, adInfo: AdInfo?): AdContainer {
        val adContainer = ByteDanceAdContainer(adInfo)
        listener?.let {
            adContainer.setOnAdDisplayListener(it)
        }
        return adContainer
    }

    override fun exit() {

    }
}
