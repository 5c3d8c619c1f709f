/*
 * Runs a startup screen that opens the home activity only after two things finish: the film
 * database update run by UpdateDBManager, and the splash ad flow. onCreate wires everything in a
 * fixed order. It keeps the activity, captures launch extras, requests permissions, binds views
 * and starts the ad pipeline on an Rx io thread, registers for EventBus, then starts the database
 * manager and a control-point service on plain threads. Update progress arrives as
 * DownloadTaskEvent codes on the main thread and fills one overall bar through reCalcPercent, and
 * failures open a RetryFragment. AutoUpdateEvent codes drive the low-app-version path: check,
 * prompt, download and install.
 */
package com.quamevan.player.updatedb

import android.Manifest
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.quamevan.player.BaseApplication
import com.quamevan.player.BasePresenter
import com.quamevan.player.activity.BaseActivity
import com.quamevan.player.app_clink.dlna.ControlPointWrap
import com.quamevan.player.autoupdate.fragment.AutoUpdateFragment
import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager
import com.quamevan.player.autoupdate.mgr.UpdateInfo
import com.quamevan.player.base.R
import com.quamevan.player.common.GlideUtils
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.StringEncodeFunction
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.AdCallback
import com.quamevan.player.common.ad.controller.SplashAdCtr
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdManager
import com.quamevan.player.common.api.retrofit.RetrofitApi
import com.quamevan.player.common.download.CacheSettingUtil
import com.quamevan.player.common.download.DownloadSpaceChecker
import com.quamevan.player.common.download.DownloadTaskEvent
import com.quamevan.player.common.download.TaskCookFeedback
import com.quamevan.player.common.download.TaskStatus
import com.quamevan.player.common.utils.SettingAttributeUtil
import com.quamevan.player.utils.ParserIPUtil
import com.quamevan.player.utils.PushUtils
import com.quamevan.player.utils.ShareUtil
import com.altevia.player.db.film.FilmDBUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.ref.SoftReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class UpdateDBPresenter : BasePresenter() {

    /**
     * Request code passed to requestPermissions for the batch built from permissionArray; the
     * activity's permission-result callback receives this value.
     */
    val PERMISSION_RESULT_CODE = 100
    val PERMISSION_STORAGE_CODE = 101

    private var mSavePath: String? = null

    /**
     * Soft reference, so the presenter does not by itself keep the activity alive; every read of
     * it below handles a cleared reference by returning early or through a null-safe call.
     */
    lateinit var actRef: SoftReference<BaseActivity>

    private var mTxtCopyright: TextView? = null

    private var mTxtDetail: TextView? = null

    private var mPbdownloading: ProgressBar? = null

    private var mView: View? = null

    private var mUpdateMgr: UpdateDBManager? = null

    private var mAutoUpdateMgr: AutoUpdateManager? = null

    /**
     * Two-sided latch shared by the ad side (ad closed, ads disabled, ad stream error) and the
     * update side (onDownloadComplete). It starts false and is only ever set to true. The side
     * that finishes first only sets it. The side that finishes second sees true and performs the
     * hand-off: start home, post event 1401, run any pending push command, then finish the
     * activity.
     */
    private var isAdCompleted: Boolean = false

    private var mCacheSettingUtil: CacheSettingUtil? = null

    private var mTxtRetry: TextView? = null
    private var mTxtCancel: TextView? = null
    protected var mRetryFrame: RetryFragment? = null
    private var mUpdateDlg: AutoUpdateFragment? = null

    /**
     * Command built from the launch extras; it is used once at hand-off and then cleared, so it is
     * never replayed.
     */
    private var mPushCmd: UMengPushCmd? = null

    private var wakeLock: PowerManager.WakeLock? = null
    private var keepAwake = false

    private var splashAdCtr: SplashAdCtr? = null
    private var adContainer: ViewGroup? = null
    private var adConstraintChanger: View? = null

    private var isRequestAdState = false        //是否请求广告的订单;

    private var tag = "UPDATEDBPRSENTER"
    private var timeOut:Long? = null
    private var adDisposable:Disposable? = null

    /**
     * Plain holder for the extras cmd, filmId and stageIndex; each field is null when the intent
     * lacks that key.
     */
    class UMengPushCmd {
        var mCmdValue: String? = null
        var mFilmId: String? = null
        var mStageIndex: String? = null

        constructor(strCmdValue: String?, strFilmId: String?, strStageIndex: String?) {
            mCmdValue = strCmdValue
            mFilmId = strFilmId
            mStageIndex = strStageIndex
        }
    }

    /**
     * Forwards the host lifecycle to the splash ad; this is a no-op until applyAdState has created
     * splashAdCtr.
     */
    override fun onResume(owner: LifecycleOwner) {
        splashAdCtr?.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        splashAdCtr?.onPause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        destroy()
    }

    /**
     * Tears down the splash ad first, then the Rx ad subscription so its callbacks cannot run on a
     * dead screen, then the EventBus registration, the retry dialog and finally the update
     * manager. The retry dialog is dismissed and cleared only when it is visible; a hidden one
     * keeps its reference.
     */
    fun destroy() {
        splashAdCtr?.onDestroy()
        adDisposable?.dispose()
        unregisterEventBus()
        if (mRetryFrame != null) {
            if (mRetryFrame!!.isVisible()) {
                mRetryFrame!!.dismiss()
                mRetryFrame = null
            }
        }
        destroyDownload()
    }

    companion object {
        /**
         * Permissions checked at start; only those not yet granted are requested, all in one call.
         */
        var permissionArray = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Below Android M nothing is requested. Otherwise it collects the denied entries of
     * permissionArray and, if there are any, asks for them with PERMISSION_RESULT_CODE. When the
     * activity reference has been cleared the request is silently skipped. Nothing here waits for
     * the user's answer, so onCreate carries on at once.
     */
    fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否已有权限
            val lsDeniedPermission = ArrayList<String>()
            for (per in permissionArray) {
                if (ContextCompat.checkSelfPermission(UtilBase.getAppContext(), per)
                        != PackageManager.PERMISSION_GRANTED) {
                    //没有权限则添加到列表,来申请权限
                    lsDeniedPermission.add(per)
                }
            }
            if (lsDeniedPermission.size > 0) {
                val act = actRef.get() ?: return
                act.requestPermissions(lsDeniedPermission.toTypedArray(), PERMISSION_RESULT_CODE)
            }
        }

    }

    /**
     * Order matters here. mView must be found before initView binds its children, mSavePath must
     * be set before initDB passes it to UpdateDBManager, and initEvent registers for EventBus
     * before initDB starts the manager, so its progress events reach onEventMainThread.
     */
    override fun onCreate(owner: LifecycleOwner) {
        val act = getAct(owner)
        if (act is BaseActivity) {
            // actRef is only assigned here. Every later method that reads it needs onCreate to
            // have got past this check. For a non-BaseActivity owner, the presenter does no setup
            // at all.
            actRef = SoftReference(act)
        } else {
            return
        }

        // Any extras bundle produces a command, even one without the three keys, in which case all
        // its fields are null. A launch without extras leaves mPushCmd null.
        act.intent.extras?.let {
            val strCmdValue = it.getString("cmd")
            val strFilmId = it.getString("filmId")
            val strStageIndex = it.getString("stageIndex")
            mPushCmd = UMengPushCmd(strCmdValue, strFilmId, strStageIndex)
        }
        LogUtil.d("UpdateDBPresenter->Time:", System.currentTimeMillis())
        BaseApplication.watch(this)
        mView = findViewById(owner, R.id.container)
        mSavePath = act.filesDir.absolutePath
        requestPermission()
        LogUtil.d("UpdateDBPresenter->Time:", System.currentTimeMillis())
        initView(owner)
        initEvent()
        LogUtil.d("UpdateDBPresenter->Time:", System.currentTimeMillis())
        initDB()
        startServices()
        LogUtil.d("UpdateDBPresenter->Time:", System.currentTimeMillis())
        keepAwake(null, "UpdateDBPresenter")
        SettingAttributeUtil.showProtectTip = true
    }

    /**
     * The null check means a repeated call neither builds nor starts a second manager. The worker
     * thread prepares cache paths, share info and the fast-download IP list, waits one second,
     * then starts the manager. An interruption during that setup is only printed, and start still
     * runs.
     */
    fun initDB() {
        if (mUpdateMgr == null) {
            mUpdateMgr = UpdateDBManager.getInstance(UtilBase.getAppContext(),
                    RetrofitApi.UPDATEDB_URL, "http://updates.example/api/scrapy_update.json", mSavePath)
            Thread {
                try {
                    initDefaultCachePath()
                    ShareUtil.initShareBaseInfo()
                    ParserIPUtil.parseIp()      //解析高速下载的ip;
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                mUpdateMgr!!.start()
            }.start()
        }
    }

    /**
     * Runs on the initDB worker thread. On first run the default cache path is applied and the
     * first-run flag is cleared, so that branch runs once per install. Later runs keep the stored
     * path unless the default disk is missing or short of room; then the largest listed disk is
     * chosen and converted to a full path.
     */
    private fun initDefaultCachePath() {
        val isFirstRun = CacheSettingUtil.isFirstRun(UtilBase.getAppContext())
        mCacheSettingUtil = CacheSettingUtil(UtilBase.getAppContext())
        val listCachePath = if (mCacheSettingUtil != null) mCacheSettingUtil!!.listPath else null
        val existDefaultPath = CacheSettingUtil.isExistDefaultPath(UtilBase.getAppContext(), listCachePath)
        val isEnoughRoomOfDefaultPath = CacheSettingUtil.isEnoughRoomDefaultPath(UtilBase.getAppContext())
        if (isFirstRun) {
            //设置默认的缓存路径;
            mCacheSettingUtil!!.setDefaultPathForCache(UtilBase.getAppContext())
            //改变首次运行的标记;
            CacheSettingUtil.setFirstRun(UtilBase.getAppContext(), false)
        } else if (!isEnoughRoomOfDefaultPath || !existDefaultPath) {
            //默认磁盘不足或者默认磁盘没有找到则选择最大的；
            val diskMax = CacheSettingUtil.calcMaxPath(listCachePath)
            val sharePath = CacheSettingUtil.convertDisk2FullPath(diskMax)
            mCacheSettingUtil!!.setPathForCache(UtilBase.getAppContext(), sharePath, diskMax)
        }

        if (UtilBase.isTVPackage()) {
            // 如果手机是大屏类型的都无视WiFi设置，显示图片;
            GlideUtils.ifOnlyLoadInWiFi = false
        } else {
            // On other devices the user's setting decides whether images load only on WiFi.
            GlideUtils.ifOnlyLoadInWiFi = CacheSettingUtil.getIsNotGetPicNotInWiFi(UtilBase.getAppContext())
        }
    }

    protected fun initEvent() {
        //注册事件
        EventBus.getDefault().register(this)
    }

    protected fun initView(owner: LifecycleOwner) {
        if (mView != null) {

            mTxtCopyright = mView!!.findViewById(R.id.txt_copyright)
            mTxtDetail = mView!!.findViewById(R.id.txt_showdetail)
            mPbdownloading = mView!!.findViewById(R.id.pb_download)
            val appLabel = mView!!.findViewById<TextView>(R.id.app_label)
            val drawable = mView!!.context.applicationInfo.loadIcon(mView!!.context.packageManager)
            val imageSize = mView!!.context.resources.getDimension(R.dimen.splash_app_icon_size).toInt()
            drawable.setBounds(0, 0, imageSize, imageSize)
            appLabel.setCompoundDrawables(drawable, null, null, null)

            //设置广告的容器;
            adContainer = mView!!.findViewById(R.id.ad_container_splash)
            adConstraintChanger = mView!!.findViewById(R.id.v_ad_constraint_changer)
            // The source emits once, whether any ad is enabled, and then continues working on the
            // io thread. The subscriber ignores the emitted value and calls applyAdState either
            // way. Because onNext is delivered on the main thread, applyAdState can run while
            // setDefaultRender and the ad-order refresh are still running. Any exception thrown in
            // the source goes to the error consumer.
            adDisposable = Observable.create(ObservableOnSubscribe<Boolean> {
                //拿取广告策略;
                it.onNext(initAdSettings() != null)
                SettingAttributeUtil.setDefaultRender(2)
                if (!UtilBase.isFirstStart()) {
                    //请求广告策略和分析广告;
                    AdManager.requestAdOrder()
                    AdManager.initAdState()
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Boolean> {
                        applyAdState()
                    }, Consumer<Throwable> {
                        if (isAdCompleted) {
                            val act = getAct(owner) ?: return@Consumer
                            UtilBase.startActivity(act, UtilBase.getHomeActivityClass())
                            EventBus.getDefault().post(DownloadTaskEvent(1401, null))
                            mPushCmd?.let { dealWithCustomAction(act, it) }
                            mPushCmd = null
                            act.finish()
                        }
                        isAdCompleted = true
                    })


            if (mTxtCopyright != null) {
                val teamName = TextUtil.getString(R.string.team_name)
                val strText = TextUtil.getCurrentYear().toString() + "  " + teamName
                val strCopyright = String.format(TextUtil.getString(R.string.source), strText)
                mTxtCopyright!!.setText(strCopyright)
            }
        }
    }

    /**
     * On first start the ad order is requested, applied and the ad state initialised here. On
     * later starts only the stored order is applied, and the io stream in initView refreshes the
     * order afterwards. Returns null when no ad is enabled; otherwise it triggers ad loading and
     * returns all ad info.
     */
    private fun initAdSettings():Map<String,AdInfo>? {
        val allAdInfo: Map<String, AdInfo>?
        if (UtilBase.isFirstStart()) {
            AdManager.requestAdOrder()
            AdManager.applyAdOrder()
            AdManager.initAdState()
            allAdInfo = AdManager.readAllAdInfo()
        } else {
            AdManager.applyAdOrder()
            allAdInfo = AdManager.readAllAdInfo()
        }
        if (!AdManager.hasAdEnable(allAdInfo)) return null
        AdContainer.loadAD()
        return allAdInfo
    }

    /**
     * Runs on the main thread after the ad stream emits. With ads enabled it records startTime and
     * shows the ad. Otherwise the ad side is finished at once and the latch rule in isAdCompleted
     * applies.
     */
    private fun applyAdState() {
        splashAdCtr = SplashAdCtr.instance()
        val act = actRef.get()?:return
        if (splashAdCtr!!.isEnable) {
            startTime = System.currentTimeMillis()
            showAd(act)
        } else {
            if (isAdCompleted) {
                UtilBase.startActivity(act, UtilBase.getHomeActivityClass())
                EventBus.getDefault().post(DownloadTaskEvent(1401, null))
                mPushCmd?.let { dealWithCustomAction(act, it) }
                mPushCmd = null
                val theAct = actRef.get()
                theAct?.finish()
            }
            isAdCompleted = true
        }
    }

    /**
     * The close actions onAdClosed and onClosed are handled alike: the constraint view is shown
     * and the ad side is marked finished, handing off if the update is already done. All other
     * actions are ignored. Without an ad container no ad is shown.
     */
    fun showAd(context: Context) {
        adContainer ?: return
        splashAdCtr!!.showAd(context, adContainer!!, object : AdCallback {
            override fun doSomething(action: String?, obj: Array<Any?>?): Void? {
                if (action == "onAdClosed") {
                    adConstraintChanger?.visibility = View.VISIBLE
                    if (isAdCompleted) {
                        UtilBase.startActivity(context, UtilBase.getHomeActivityClass())
                        EventBus.getDefault().post(DownloadTaskEvent(1401, null))
                        mPushCmd?.let { dealWithCustomAction(context, it) }
                        mPushCmd = null
                        val act = actRef.get()
                        act?.finish()
                    }
                    isAdCompleted = true
                } else if (action == "onClosed") {
                    adConstraintChanger?.visibility = View.VISIBLE
                    if (isAdCompleted) {
                        UtilBase.startActivity(context, UtilBase.getHomeActivityClass())
                        EventBus.getDefault().post(DownloadTaskEvent(1401, null))
                        mPushCmd?.let { dealWithCustomAction(context, it) }
                        mPushCmd = null
                        val act = actRef.get()
                        act?.finish()
                    }
                    isAdCompleted = true
                }
                return null
            }
        })
    }

    private fun setDetailText(nResId: Int) {
        if (mTxtDetail != null) {
            mTxtDetail!!.setText(nResId)
        }
    }

    private fun setDetailText(strText: String) {
        if (mTxtDetail != null) {
            mTxtDetail!!.setText(strText)
        }
    }

    /**
     * Maps a stage-local percent to the overall bar through reCalcPercent.
     */
    private fun setProgressValue(nMsgType: Int, nPercent: Int) {
        setProgressValue(reCalcPercent(nMsgType, nPercent))
    }

    /**
     * Sets the bar directly; used with 100 when the whole process ends.
     */
    private fun setProgressValue(nPercent: Int) {
        if (mPbdownloading != null) {
            mPbdownloading!!.progress = nPercent
        }
    }

    /**
     * Set when an ad starts showing; it stays 0 if no ad was shown.
     */
    private var startTime: Long = 0
    /**
     * The string resource must hold a format placeholder for the percent. The value it receives is
     * the overall figure from reCalcPercent, not the stage percent.
     */
    private fun setDetailText(nMsgType: Int, nResId: Int, nPercent: Int) {
        var strText = TextUtil.getString(nResId)
        var nCurPercent = reCalcPercent(nMsgType, nPercent)
        strText = String.format(strText, nCurPercent)
        if (mTxtDetail != null) {
            mTxtDetail!!.setText(strText)
        }
    }

    /**
     * Same as above, with a second placeholder for the speed text.
     */
    private fun setDetailText(nMsgType: Int, nResId: Int, nPercent: Int, strSpeed: String) {
        var strText = TextUtil.getString(nResId)
        var nCurPercent = reCalcPercent(nMsgType, nPercent)
        strText = String.format(strText, nCurPercent, strSpeed)
        if (mTxtDetail != null) {
            mTxtDetail!!.setText(strText)
        }
    }

    /**
     * At most one retry dialog exists at a time, because the previous one is dismissed before a
     * new one is made. Showing it while allowing state loss lets it appear even after the activity
     * has saved its state. If the activity is gone, the new fragment is created but not shown.
     */
    private fun showRetry(strText: String, nRetryType: Int) {
        if (mRetryFrame != null) {
            mRetryFrame!!.dismiss()
            mRetryFrame = null
        }
        mRetryFrame = RetryFragment.newInstance(strText, nRetryType)
        val act = actRef.get() ?: return
        var fm = act.supportFragmentManager
        if (fm != null) {
            mRetryFrame!!.showAllowingStateLoss(fm, "retry")
        }
    }

    private fun showRetry(nResId: Int, nRetryType: Int) {
        val strText = TextUtil.getString(nResId)
        showRetry(strText, nRetryType)
    }

    /**
     * Every event is first forwarded to the update manager, so it sees them all; the switch below
     * only updates the text, the bar and the retry dialog. Unknown codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DownloadTaskEvent) {
        if (mUpdateMgr != null) {
            mUpdateMgr!!.onEvent(event)
        }
        when (event.mMsgType) {
            1006 -> {
                // Status 1 is treated as in progress, 2 as done, and 3 or 4 as failed. In-progress
                // values are shown as the download stage 1202: for example, 30 of 60 MB gives 50,
                // shown as 20 + 20 = 40 overall. A zero file size makes the float division
                // infinite or NaN, which toInt turns into Int.MAX_VALUE or 0.
                val taskStatus = event.mMsgData as TaskStatus
                if (taskStatus.mTaskStatus == 1) {
                    val nPercent = (taskStatus.mDownloadSize * 100f / taskStatus.mFileSize).toInt()
                    var resValue = R.string.updatedb_p2p_downloading
                    var strSpeed = StringEncodeFunction.byte2String(taskStatus.mDownloadSpeed)
                    setDetailText(1202, resValue, nPercent, strSpeed)
                    setProgressValue(1202, nPercent)
                } else if (taskStatus.mTaskStatus == 2) {
                    setDetailText(R.string.updatedb_p2p_download_successed)
                    setProgressValue(1204, 100)
                } else if (taskStatus.mTaskStatus == 3
                        || taskStatus.mTaskStatus == 4) {
                    setDetailText(R.string.updatedb_p2p_download_failed)
                    var strErrorTip = TextUtil.getString(R.string.updatedb_p2p_download_failed)
                    strErrorTip += (TextUtil.getString(R.string.error_prefix) + taskStatus.mErrorCode)
                    showRetry(strErrorTip, 1215)
                }
            }
            1011 -> {
                // Error code 9000 is the only value shown as a successful start. In either case
                // the bar resets to the start of the download band, which is 20.
                val cookResult = event.mMsgData as TaskCookFeedback
                if (cookResult != null) {
                    var resId = R.string.updatedb_download_p2p_start_failed
                    if (cookResult.nErrorCode == 9000) {
                        resId = R.string.updatedb_download_p2p_start
                    }
                    setProgressValue(1201, 0)
                    setDetailText(resId)
                }
            }

            1201 -> {
                setProgressValue(event.mMsgType, 0)
                setDetailText(R.string.updatedb_download_start)
            }
            // With a null payload only the text changes and the bar keeps its last value. The OSS
            // wording is used when the manager reports that it downloads from OSS.
            1202 -> if (event.mMsgData != null) {
                val nPercent = event.mMsgData as Int
                var resValue = R.string.updatedb_downloading
                if (mUpdateMgr != null && mUpdateMgr!!.isUsedOSS()) {
                    resValue = R.string.updatedb_oss_downloading
                }
                setDetailText(event.mMsgType, resValue, nPercent)
                setProgressValue(event.mMsgType, nPercent)
            } else {
                setDetailText(R.string.updatedb_downloading)
            }

            1203 -> {
                setDetailText(R.string.updatedb_download_failed)
                var strErrorStep = TextUtil.getString(R.string.updatedb_download_failed)
                // The payload must be a non-null String; the cast applies to the payload alone,
                // before the concatenation.
                strErrorStep += (TextUtil.getString(R.string.error_prefix) + event.mMsgData as String)
                showRetry(strErrorStep, 1215)
            }
            1204 -> {
                setDetailText(R.string.updatedb_download_successed)
                setProgressValue(event.mMsgType, 100)
            }
            1205 -> {
                setDetailText(R.string.updatedb_merge_start)
                setProgressValue(event.mMsgType, 0)
            }
            1206 -> if (event.mMsgData != null) {
                val nPercent = event.mMsgData as Int
                setDetailText(event.mMsgType, R.string.updatedb_merging, nPercent)
                setProgressValue(event.mMsgType, nPercent)
            } else {
                setDetailText(R.string.updatedb_merging)
            }
            1207 -> {
                setDetailText(R.string.updatedb_merge_failed)
                showRetry(R.string.updatedb_merge_failed, 1215)
            }
            1208 -> {
                setDetailText(R.string.updatedb_merge_successed)
                setProgressValue(event.mMsgType, 100)
            }
            1209 -> {
                setDetailText(R.string.updatedb_unzip_start)
                setProgressValue(event.mMsgType, 0)
            }
            1210 -> if (event.mMsgData != null) {
                val nPercent = event.mMsgData as Int
                setDetailText(event.mMsgType, R.string.updatedb_unziping, nPercent)
                setProgressValue(event.mMsgType, nPercent)
            } else {
                setDetailText(R.string.updatedb_unziping)
            }
            1211 -> {
                // Unlike the other failures, the detail line shows the appended reason, or the
                // text msgdata=null when no payload came.
                var strTip: String? = event.mMsgData?.toString()
                var strErrorStep = TextUtil.getString(R.string.updatedb_unzip_failed)
                if (strTip != null) {
                    strErrorStep += strTip
                }else{
                    strErrorStep +="msgdata=null"
                }
                setDetailText(strErrorStep)
                showRetry(strErrorStep, 1215)
            }
            1212 -> {
                setDetailText(R.string.updatedb_unzip_successed)
                setProgressValue(event.mMsgType, 100)
            }
            1217 -> {
                // Shows the low-version message, creates a fresh AutoUpdateManager and checks for
                // a new app version on a background thread. AutoUpdateEvent codes are handled in
                // onAutoUpdateMessage.
                setDetailText(R.string.updatedb_lowapp)
                mAutoUpdateMgr = AutoUpdateManager()
                AutoUpdateRun()
            }
            1218 -> {
                setDetailText(R.string.updatedb_increment_start)
                setProgressValue(event.mMsgType, 0)
            }
            1220 -> if (event.mMsgData != null) {
                val nPercent = event.mMsgData as Int
                setDetailText(event.mMsgType, R.string.updatedb_incrementing_db, nPercent)
                setProgressValue(event.mMsgType, nPercent)
            } else {
                setDetailText(R.string.updatedb_incrementing_db)
            }
            1219 -> {
                setDetailText(R.string.updatedb_incrementing_failed)
                showRetry(R.string.updatedb_incrementing_failed, 1215)
            }
            1221 -> {
                setDetailText(R.string.updatedb_incrementing_successed)
                setProgressValue(event.mMsgType, 100)
            }
            1222 -> {
                // Code 1222 here and codes 1297 and 1298 below fill the bar and report completion
                // to the latch.
                setProgressValue(100)
                onDownloadComplete()
            }
            1223 -> {
                // Proceeds despite the error when the stored step has reached UPDATE_STEP_REPLACE
                // or the database already has recommendations. A missing manager counts as step
                // -1, so then only the recommendation count can let it proceed.
                val nUpdateDBStep = if (mUpdateMgr != null) mUpdateMgr!!.getPrefUpdateDBStep() else -1
                if (nUpdateDBStep >= UpdateDBBase.UPDATE_STEP_REPLACE || FilmDBUtil.getRecommendCount() > 0) {
                    setProgressValue(100)
                    onDownloadComplete()
                } else {
                    setDetailText(R.string.updatedb_networkerror)
                    showRetry(R.string.updatedb_networkerror, 1215)
                }
            }
            1297, 1298 -> {
                setDetailText(R.string.updatedb_done)
                setProgressValue(100)
                onDownloadComplete()
            }
            1213 -> {
                // A network error is shown as lack of space when the save path has less than 200
                // MB (209715200 bytes) free.
                var resId = R.string.updatedb_networkerror
                if (mUpdateMgr != null) {
                    val nFreeSize = DownloadSpaceChecker.getFreeExternalSize(if (mUpdateMgr != null) mUpdateMgr!!.getSavePath() else null)
                    //空闲小于200M
                    if (nFreeSize < 200 * 1024 * 1024) {
                        resId = R.string.updatedb_not_enough_space
                    }
                }
                setDetailText(resId)
                showRetry(resId, 1215)
            }
            1224 -> {
                // Same space check as for 1213, with a file error as the default message.
                var resId = R.string.updatedb_file_error
                if (mUpdateMgr != null) {
                    val nFreeSize = DownloadSpaceChecker.getFreeExternalSize(if (mUpdateMgr != null) mUpdateMgr!!.getSavePath() else null)
                    //空闲小于200M
                    if (nFreeSize < 200 * 1024 * 1024) {
                        resId = R.string.updatedb_not_enough_space
                    }
                }
                setDetailText(resId)
                showRetry(resId, 1215)
            }
            // A cancel is accepted only when the database already has recommendations to show; the
            // retry dialog is then dismissed, but its reference is kept. Otherwise a toast reports
            // that cancelling failed and the screen stays.
            1216 -> if (FilmDBUtil.getRecommendCount() > 0) {
                if (mRetryFrame != null) {
                    mRetryFrame!!.dismiss()
                }
                setProgressValue(100)
                onDownloadComplete()
            } else {
                Toast.makeText(UtilBase.getAppContext(), R.string.updatedb_cancel_failed, Toast.LENGTH_SHORT).show()
            }
            1228 -> {
                setProgressValue(event.mMsgType, 0)
                setDetailText(R.string.updatedb_extract_start)
            }
            1229 -> if (event.mMsgData != null) {
                val nPercent = event.mMsgData as Int
                setDetailText(event.mMsgType, R.string.updatedb_extracting, nPercent)
                setProgressValue(event.mMsgType, nPercent)
            } else {
                setDetailText(R.string.updatedb_extracting)
            }
            1230 -> {
                setDetailText(R.string.updatedb_extract_successed)
                setProgressValue(event.mMsgType, 100)
            }
            1231 -> {
                // Extract failure and expiry still set the bar to the end of the extract band,
                // which is 20, and open no retry dialog.
                setDetailText(R.string.updatedb_extract_failed)
                setProgressValue(event.mMsgType, 100)
            }
            1232 -> {
                setDetailText(R.string.updatedb_extract_expire)
                setProgressValue(event.mMsgType, 100)
            }
            1227 -> {
                // Free-form status text replaces the detail line.
                val strMessage = event.mMsgData as String
                if (strMessage != null) {
                    setDetailText(strMessage)
                }
            }
            else -> {
            }
        }
    }

    /**
     * If the activity reference is cleared, nothing happens, not even the latch update. On the
     * second arrival it performs the hand-off. On the first arrival it sets the latch and passes
     * the milliseconds elapsed since startTime to the ad controller's setDelay; if no ad was
     * shown, startTime is still 0.
     */
    fun onDownloadComplete() {
        val act = actRef.get()?:return
        if (isAdCompleted) {
            UtilBase.startActivity(act, UtilBase.getHomeActivityClass())
            EventBus.getDefault().post(DownloadTaskEvent(1401, null))
            if (mPushCmd != null) {
                dealWithCustomAction(act, mPushCmd!!)
            }
            mPushCmd = null
            act.finish()
        } else {
            isAdCompleted = true
            if (splashAdCtr != null) {
                splashAdCtr?.setDelay((System.currentTimeMillis() - startTime).toInt())
            }
        }
    }

    /**
     * Releases the update manager through its onDestory method; it does nothing when no manager
     * was created.
     */
    fun destroyDownload() {
        if (mUpdateMgr != null) {
            mUpdateMgr!!.onDestory()
        }
    }

    /**
     * Starts the ControlPointWrap singleton off the main thread; a failure is only logged and does
     * not stop startup.
     */
    private fun startServices() {
        Thread(Runnable {
            try {
                val result = ControlPointWrap.getInstance().start()
                LogUtil.d("UpdateDBPresenter->startServices: ret = ", result)
            } catch (e: Exception) {
                LogUtil.e("UpdateDBPresenter->startServices: start services, err=", e.message)
            }
        }).start()
    }

    /**
     * Passes the three stored values to PushUtils.playActivity; it is called at hand-off, after
     * the home activity has been started.
     */
    fun dealWithCustomAction(context: Context, pushCmd: UMengPushCmd) {
        //默认的消息处理;
        PushUtils.playActivity(pushCmd.mCmdValue, pushCmd.mFilmId, pushCmd.mStageIndex)
    }

    /**
     * Both auto-update calls run on new threads and do nothing without an AutoUpdateManager, which
     * only code 1217 creates.
     */
    fun AutoUpdateRun() {
        Thread {
            val strCheckUrl = AutoUpdateManager.getCheckUrl(UtilBase.getAppContext())
            if (mAutoUpdateMgr != null) {
                mAutoUpdateMgr!!.CheckNewVersion(strCheckUrl)
            }
        }.start()
    }

    fun AutoUpdateDownload() {
        Thread {
            if (mAutoUpdateMgr != null) {
                mAutoUpdateMgr!!.StartDownload()
            }
        }.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAutoUpdateEvent(event: AutoUpdateEvent) {
        onAutoUpdateMessage(event)
    }

    protected fun onAutoUpdateMessage(event: AutoUpdateEvent) {
        var strTip: String? = null
        // Codes 1812 and 1814 only show a toast in debug builds. 1807 shows the update dialog,
        // 1810 installs a downloaded package, 1817 stops the download and 1808 starts it.
        when (event.mMsgType) {
            1812 -> {
                if (UtilBase.isDebug()) {
                    ToastUtils.show("已经是最新版本.")
                }
            }
            1814 -> if (UtilBase.isDebug()) {
                ToastUtils.show("升级文件解析失败.")
            }
            1807 -> {
                // The dialog appears only for status 200 and when a manager exists, which keeps
                // the info for the later download. The bundle carries the tips, the version and
                // the force flag.
                val info = event.mMsgData as UpdateInfo ?: return
                val act = actRef.get() ?: return
                if (info != null) {
                    if (info.m_nStatusCode == 200 && mAutoUpdateMgr != null) {
                        mAutoUpdateMgr!!.setUpdateInfo(info)
                        mUpdateDlg = AutoUpdateFragment()
                        val mUpdatebundle = Bundle()
                        mUpdatebundle.putString("tips", info.m_strTips)
                        mUpdatebundle.putString("version", info.m_strVersion)
                        mUpdatebundle.putBoolean("force", info.m_bForce_update)
                        mUpdateDlg!!.setArguments(mUpdatebundle)
                        mUpdateDlg!!.configLowAppVersion(TextUtil.getString(R.string.updatedb_lowapp_title),
                                TextUtil.getString(R.string.updatedb_lowapp),
                                TextUtil.getString(R.string.updatedb_lowapp_cancel),
                                TextUtil.getString(R.string.updatedb_lowapp_ok),
                                TextUtil.getString(R.string.updatedb_lowapp_force)
                        )
                        mUpdateDlg!!.showAllowingStateLoss(act.supportFragmentManager, "update")
                    }
                }
            }
            1810 -> {
                // The payload is a file path; an empty path is ignored. The package is opened
                // through a file URI from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
                strTip = event.mMsgData as String ?:return
                if (strTip != null && strTip.length > 0) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse("file://$strTip"), "application/vnd.android.package-archive")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    UtilBase.getAppContext().startActivity(intent)
                }
            }
            1817 -> {
                if (mAutoUpdateMgr != null) {
                    mAutoUpdateMgr!!.StopDownloading()
                }
            }
            1808 -> {
                AutoUpdateDownload()
            }
            else -> {
            }
        }
    }

    /**
     * Splits the bar into consecutive bands. Extract (1228 to 1232) covers 0 to 20, download (1201
     * to 1204) 20 to 60, merge (1205 to 1208) 60 to 65, unzip (1209 to 1212) 65 to 75, and
     * increment (1218 to 1221) 75 to 100. Other codes pass the percent through. Results are
     * truncated, so merge at 50 gives 60 + 2 = 62 and increment at 50 gives 75 + 12 = 87.
     */
    fun reCalcPercent(nMsgType: Int, nCurPercent: Int): Int {
        var nRealPercent = 0
        if (nMsgType >= 1228 && nMsgType <= 1232) {
            nRealPercent = (nCurPercent * 0.2).toInt()
        } else if (nMsgType >= 1201 && nMsgType <= 1204) {
            nRealPercent = 20 + (nCurPercent * 1.0f * 0.4).toInt()
        } else if (nMsgType >= 1205 && nMsgType <= 1208) {
            nRealPercent = 60 + (nCurPercent * 1.0f * 0.05).toInt()
        } else if (nMsgType >= 1209 && nMsgType <= 1212) {
            nRealPercent = 65 + (nCurPercent * 1.0f * 0.1).toInt()
        } else if (nMsgType >= 1218 && nMsgType <= 1221) {
            nRealPercent = 75 + (nCurPercent * 1.0f * 0.25).toInt()
        } else {
            nRealPercent = nCurPercent
        }
        return nRealPercent
    }
}
