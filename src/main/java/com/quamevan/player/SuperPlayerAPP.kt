/*
 * Application subclass that sets up the whole app when the process starts. Loading the class runs
 * the companion init, which registers ad holders in AdManager.adMap. attachBaseContext then
 * installs MultiDex and calls the ad controller's attach hook. onCreate follows: it hands the
 * context to UtilBase, runs initAPPBase to register the concrete activity classes and callbacks,
 * then runs initApp. initApp installs the crash handler, reads manifest meta-data, configures
 * Umeng analytics, sharing and push, and starts the ad controller and YilanHelper. Push taps with
 * a custom action go through notificationClickHandler, which either cold-starts through
 * UpdateDBActivity or hands the extras to PushUtils.
 */
package com.quamevan.player

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex

import com.quamevan.player.activity.AboutActivity
import com.quamevan.player.activity.AppActivity
import com.quamevan.player.activity.AuditActivity
import com.quamevan.player.activity.BaseActivity
import com.quamevan.player.activity.CLinkControlActivity
import com.quamevan.player.activity.ChannelDetailActivity
import com.quamevan.player.activity.ChannelDisDetailActivity
import com.quamevan.player.activity.DisclaimerActivity
import com.quamevan.player.activity.DiscoveryDetailActivity
import com.quamevan.player.activity.DownloadHistoryActivity
import com.quamevan.player.activity.DownloadedFilmSeriesActivity
import com.quamevan.player.activity.FilterActivity
import com.quamevan.player.activity.HomeActivity
import com.quamevan.player.activity.MyFavoriteActivity
import com.quamevan.player.activity.MyUpdateActivity
import com.quamevan.player.activity.PlayHistoryActivity
import com.quamevan.player.activity.PurePlayerActivity
import com.quamevan.player.activity.SearchByKeywordsActivity
import com.quamevan.player.activity.SettingsActivity
import com.quamevan.player.activity.SystemUtils
import com.quamevan.player.activity.UpdateDBActivity
import com.quamevan.player.activity.VideoCacheActivity
import com.quamevan.player.activity.VideoPlayActivity
import com.quamevan.player.activity.WebActivity
import com.quamevan.player.ad.bd.BDAdContainerHolder
import com.quamevan.player.ad.xpandsdk.XPandAdSdkHolder
import com.quamevan.player.ad.tortelix.YunGHolder
import com.quamevan.player.autoupdate.mgr.UpdateConstant
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.States
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.controller.AdBaseController
import com.quamevan.player.common.ad.util.AdManager
import com.quamevan.player.common.download.DownloadManagerXL
import com.quamevan.player.common.download.DownloadTaskHttp
import com.quamevan.player.common.download.TaskCookFeedback
import com.quamevan.player.common.live.SyncLiveChannel
import com.quamevan.player.utils.PushUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI

import com.welnolio.yilan.YilanHelper
import tv.danmaku.ijk.media.player.widget.IjkVideoView

/**
 * Main Application.
 */
class SuperPlayerAPP : BaseApplication(), Thread.UncaughtExceptionHandler, BaseApplicationInterface {

    private var lastTime: Long? = null

    /**
     * Runs from onCreate after initAPPBase. Each LogUtil.logStepCost call marks the start of the
     * next step for timing.
     */
    fun initApp() {
        UpdateConstant.PRODUCTID = "wmplayer_mobile"
        LogUtil.logStepCost("initApp")
        LogUtil.d(TAG + "->Time:", System.currentTimeMillis())
        // Any uncaught exception on a thread without its own handler is now delivered to this
        // object.
        Thread.setDefaultUncaughtExceptionHandler(this)
        LogUtil.logStepCost("SyncLiveChannel.init")
        SyncLiveChannel.init(applicationContext)
        LogUtil.logStepCost("get meta")
        // Without CHANNEL_NAME meta-data, the fixed label "unknow_1999" is used as the channel
        // passed to UMConfigure.init.
        var channelPubName = UtilBase.getMetaData(applicationContext, "CHANNEL_NAME")
        if (channelPubName == null) {
            channelPubName = "unknow_1999"
        }
        val umengAppKey = UtilBase.getMetaData(applicationContext, "UMENG_APPKEY")
        LogUtil.logStepCost("umeng init")
        // The WeChat and QQ id/secret entries are mandatory. A missing entry throws
        // NullPointerException out of onCreate, so none of the later push, ad or Yilan setup runs.
        PlatformConfig.setWeixin(
                UtilBase.getMetaData(BaseApplication.appContext, "WX_APP_ID_META")
                        ?: throw NullPointerException(), UtilBase.getMetaData(BaseApplication.appContext,
                        "WX_APP_SECRET_META")
                ?: throw NullPointerException())
        PlatformConfig.setQQZone(
                UtilBase.getMetaData(BaseApplication.appContext, "QQ_APP_ID_META")
                        ?: throw NullPointerException(), UtilBase.getMetaData(BaseApplication.appContext,
                        "QQ_APP_KEY_META")
                ?: throw NullPointerException()
        )
        UMShareAPI.get(this)
        val messageSecret: String? = UtilBase.getMetaData(applicationContext, "UMENG_MESSAGE_SECRET")
        // The message secret is passed as null whenever TextUtil.isEmpty reports it empty, so a
        // blank manifest value counts the same as an absent one.
        UMConfigure.init(this, umengAppKey, channelPubName, UMConfigure.DEVICE_TYPE_PHONE,
                if (TextUtil.isEmpty(messageSecret)) null else messageSecret)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        PushAgent.getInstance(this).onAppStart()
        val mPushAgent = PushAgent.getInstance(this)
        mPushAgent.setResourcePackageName("com.mxkanba.player")
        // Push checking is turned on only when UtilBase.isDebug is true.
        mPushAgent.setPushCheck(UtilBase.isDebug())
        // The device token reaches States.strDeviceToken only through onSuccess. onFailure only
        // logs, so the stored token is left as it was.
        mPushAgent.register(object : IUmengRegisterCallback {

            override fun onSuccess(deviceToken: String) {
                LogUtil.d(TAG, "onSuccess: device token---:$deviceToken")
                States.strDeviceToken = deviceToken
            }

            override fun onFailure(s: String, s1: String) {
                LogUtil.d(TAG, "onFailure: device token---$s//$s1")
            }
        })
        // The handler property is initialised when the object is constructed, so it is already set
        // by the time onCreate calls initApp.
        mPushAgent.setNotificationClickHandler(notificationClickHandler)
        LogUtil.d(TAG + "->Time:", System.currentTimeMillis())
        LogUtil.logStepCost("startDownloadServices");
        IjkVideoView.isDebug = UtilBase.isDebug()
        LogUtil.logStepCost("init ad")
        AdBaseController.onAppCreate(this);
        LogUtil.logStepCost(" YilanHelper init")
        YilanHelper.init(this)
    }

    /**
     * The cmd, filmId and stageIndex extras are read, and each one is null when its key is absent.
     * If neither the launcher nor the app is running, UpdateDBActivity is started with the extras
     * in a Bundle. Otherwise PushUtils.respondReceiverPush handles them right away.
     */
    internal var notificationClickHandler: UmengNotificationClickHandler = object : UmengNotificationClickHandler() {
        override fun dealWithCustomAction(context: Context?, msg: UMessage) {
            val cmd = if (msg.extra.containsKey("cmd")) msg.extra["cmd"] else null
            val filmId = if (msg.extra.containsKey("filmId")) msg.extra["filmId"] else null
            val stageIndex = if (msg.extra.containsKey("stageIndex")) msg.extra["stageIndex"] else null
            if (context == null) {
                throw NullPointerException()
            }
            // A null result from either PushUtils check throws instead of being treated as false.
            val isLauncherRunnig = PushUtils.isLauncherRunnig(context) ?: throw NullPointerException()
            // Launcher running gives a direct response. Launcher not running but app running also
            // gives a direct response. Only when both checks are false does the cold-start path
            // run.
            if (!isLauncherRunnig) {
                val runApp = PushUtils.isRun(context) ?: throw NullPointerException()
                if (!runApp) {
                    val bundle = Bundle()
                    bundle.putString("cmd", cmd)
                    bundle.putString("filmId", filmId)
                    bundle.putString("stageIndex", stageIndex)
                    UtilBase.startActivity(UtilBase.getAppContext(), UpdateDBActivity::class.java, bundle, true)
                    return
                }
            }
            // The application context is used here rather than the callback's context.
            PushUtils.respondReceiverPush(this@SuperPlayerAPP.getApplicationContext(), cmd, filmId, stageIndex);
        }
    }

    /**
     * UtilBase receives the context before initAPPBase because the callback registered there reads
     * it back through UtilBase.getAppContext.
     */
    override fun onCreate() {
        super.onCreate();
        UtilBase.setAppContext(BaseApplication.appContext)
        LogUtil.logStepCost("onCreate")
        initAPPBase()
        LogUtil.logStepCost("initAPPBase done")
        initApp()
        LogUtil.logStepCost("initApp done")
    }

    fun TestHttpDownload() {
        val task = DownloadTaskHttp(applicationContext, "/sdcard/123", "1111")
        val rawTask = DownloadManagerXL.DownloadRawTask()
        rawTask.mInitUrl = "http://soft.downloads.example/AppSetup.exe"
        rawTask.mStrUrl = "http://soft.downloads.example/AppSetup.exe"
        rawTask.mTaskMode = 0
        rawTask.mAutoID = 1
        rawTask.mCreateMode = 1
        rawTask.mSavePath = "/sdcard/123"
        rawTask.mFileName = "86c1941580aaefd5deec015353b9b956"
        task.CreateTask(rawTask, TaskCookFeedback())
    }

    /**
     * This runs before onCreate. MultiDex.install has to follow super.attachBaseContext and come
     * before classes from secondary dex files are loaded. The ad hook is called only after that.
     */
    override fun attachBaseContext(base: Context) {
        LogUtil.logStepCost(" attachBaseContext");
        super.attachBaseContext(base);
        LogUtil.logStepCost(" MultiDex install")
        MultiDex.install(base);
        LogUtil.logStepCost(" MultiDex install done")
        AdBaseController.onAppAttachBaseContext(this, base)
        LogUtil.logStepCost("Ad onAppAttachBaseContext")
    }

    /**
     * Returns true only when the current process name contains ":async_launch". A null name gives
     * false. For example, "pkg:async_launch" gives true and "pkg" gives false.
     */
    fun isAsyncLaunchProcess(): Boolean {
        val processName = SystemUtils.getCurrentProcessName(this);
        return processName != null && processName.contains(":async_launch");
    }

    /**
     * FIRST_LAUNCH defaults to true when the key was never stored, so a fresh install reports true
     * until false is written.
     */
    private fun needWait(context: Context): Boolean {
        return SharedPreferencesUtil.getVersionSharedPreferences(context).getBoolean("FIRST_LAUNCH", true);
    }

    /**
     * Registers the concrete activity classes and this object with UtilBase, so that code using
     * UtilBase can open these screens through what it stores.
     */
    private fun initAPPBase() {
        UtilBase.setPackageName("com.mxkanba.player")
        UtilBase.setVersionCode(63)
        UtilBase.setVersionName("1.6.3.12")

        LogUtil.d(TAG + "->Time:", System.currentTimeMillis())
        UtilBase.setPlayActivityClass(VideoPlayActivity::class.java)
        UtilBase.setPurePlayerActivityClass(PurePlayerActivity::class.java)
        UtilBase.setAuditActivityClass(AuditActivity::class.java)
        UtilBase.setWebActivityClass(WebActivity::class.java)
        UtilBase.setApplicationInterface(this)
        UtilBase.setDownloadHistoryActivityClass(DownloadHistoryActivity::class.java)
        UtilBase.setPlayHistoryActivityClass(PlayHistoryActivity::class.java)
        UtilBase.setSearchByKeywordsActivityClass(SearchByKeywordsActivity::class.java)
        UtilBase.setVideoCacheActivityClass(VideoCacheActivity::class.java)
        UtilBase.setSearchByKeywordsActivityClass(SearchByKeywordsActivity::class.java)
        UtilBase.setAboutActivityClass(AboutActivity::class.java)
        UtilBase.setDisclaimerActivityClass(DisclaimerActivity::class.java)
        UtilBase.setSettingsActivityClass(SettingsActivity::class.java)
        UtilBase.setAppActivityClass(AppActivity::class.java)
        UtilBase.setChannelDetailActivityClass(ChannelDetailActivity::class.java)
        UtilBase.setHomeActivityClass(HomeActivity::class.java)
        UtilBase.setMyFavoriteActivityClass(MyFavoriteActivity::class.java)
        UtilBase.setFilterActivityClass(FilterActivity::class.java)
        UtilBase.setClinkActivityClass(CLinkControlActivity::class.java)
        UtilBase.setDownloadFilmSeriesClass(DownloadedFilmSeriesActivity::class.java)
        UtilBase.setDiscoveryDetailActivity(DiscoveryDetailActivity::class.java)
        UtilBase.setMyUpdateActivityClass(MyUpdateActivity::class.java)
        UtilBase.setUpdateActivityClass(UpdateDBActivity::class.java)
        // Acts only when the array has at least two elements and the first two are both Long.
        // Otherwise it silently does nothing. The order is swapped on the way through: arrayOf(5L,
        // 9L) calls ChannelDetailActivity.show(context, 9L, 5L, true).
        UtilBase.setShowChannelDetailInteractive(object : BaseActivity.BaseInteractive {
            override fun doSomething(os: Array<Any>) {
                if (os.size > 1 && os[0] is Long && os[1] is Long) {
                    ChannelDetailActivity.show(UtilBase.getAppContext(), os[1] as Long,
                            os[0] as Long, true)
                }
            }
        })
        UtilBase.setChannelDisDetailActivityClass(ChannelDisDetailActivity::class.java)
        // Runs last, after all classes and callbacks are registered.
        UtilBase.detectDeviceInfo()
    }

    companion object {

        internal val TAG = "SuperPlayerAPP"

        /**
         * Runs once when the class loads, before attachBaseContext. As a result, the holders keyed
         * "YUNG_AD", "BYTE_DANCE" and "XPAND_SDK" are already in AdManager.adMap when the
         * AdBaseController hooks run.
         */
        init {
            AdManager.adMap.put("YUNG_AD", YunGHolder())
            AdManager.adMap.put("BYTE_DANCE", BDAdContainerHolder());
            AdManager.adMap.put("XPAND_SDK", XPandAdSdkHolder());
        }

    }
}
