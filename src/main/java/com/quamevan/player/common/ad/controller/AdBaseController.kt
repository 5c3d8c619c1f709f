/*
 * Runs one ad slot: it builds an ad container from a chain of reserved holders, shows it inside a
 * parent view, routes SDK events through doSomething and sends a report for each show. showAd
 * takes a container from instanceAdContainer, calls the abstract createAdContainer, opens it and
 * passes it to onAdCreated. A failure arrives as "onAdFailed", and nextAd then tries the next
 * holder in reservedAdQueue until the chain runs out. Each instance copies its reservedAdQueue
 * from the companion's reservedAdSettingQueue, which all controllers share. Closing goes through
 * doAdClosedAction, where isClosed and closeLock let onAdClosed run at most once per showAd call.
 */
package com.quamevan.player.common.ad.controller

import android.app.Application
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdContainerHolder
import com.quamevan.player.common.ad.util.AdManager
import com.quamevan.player.common.ad.util.AdReportInfo
import com.quamevan.player.common.api.retrofit.RetrofitApi
import com.quamevan.player.common.api.retrofit.RetrofitClient
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.util.Queue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class AdBaseController : InvocationHandler, OnAdDisplayListener {

    /**
     * Set on each showAd; lifecycle calls, key handling and the SDK fields filled in by report all
     * read whichever container is current at that moment.
     */
    var ad: AdContainer? = null
    private var isFailed: Boolean = false
    /**
     * Weak, so the controller does not keep the view from being collected; read again by the
     * "onAdFailed" branch to show a fallback in the same parent.
     */
    private var adParent: WeakReference<ViewGroup>? = null
    private var contextWeakReference: WeakReference<Context>? = null
    /**
     * Only ever set to 0 here, and adValidInterval returns 0, so currentTimeMillis - 0 >= 0 always
     * holds and isEnable comes down to AdManager.isEnable(getAdType()).
     */
    private var lastShowTime: Long = 0
    /**
     * Pending delayed-close timer; disposed by reset, by a newer closeAd(delay) and by onDestroy,
     * so an old timer cannot close a newer ad.
     */
    private var disposable: Disposable? = null
    /**
     * Receives only "onClosed", after the close path has run.
     */
    private var extraOnAdDisplayListener: OnAdDisplayListener? = null
    /**
     * Close guard; showAd clears it, and doAdClosedAction sets it, so onAdClosed fires once per
     * show.
     */
    private var isClosed: Boolean = false
    private val reportSubject = PublishSubject.create<AdReportInfo>()
    /**
     * Remembered by saveMinShowInterval so nextAd can delete the stored timestamp when the whole
     * chain fails.
     */
    var intervalSaveKey: String? = null

    private val closeLock = ReentrantLock()
    var adCallback: AdCallback? = null
    private var reportDisposable: Disposable? = null
    /**
     * True whenever no ad is showing: set on reset and on every close, cleared when one displays.
     */
    var isUserCtrAdNotShowing = true
        private set
    /**
     * Set by stop() and never cleared here; showAd checks it between steps and gives up.
     */
    private var stopped: Boolean = false
    /**
     * This instance's working copy of the shared holder chain; instanceAdContainer takes holders
     * from it in FIFO order.
     */
    private val reservedAdQueue = LinkedBlockingDeque<AdContainerHolder>()

    val isEnable: Boolean
        get() = System.currentTimeMillis() - lastShowTime >= adValidInterval && AdManager.isEnable(getAdType())
    private val adValidInterval: Long
        get() = 0

    /**
     * 广告类型
     */
    abstract fun getAdType(): String

    /**
     * 广告信息
     */
    val adInfo: AdInfo?
        get() = AdManager.getAdInfo(getAdType())

    /**
     * Replaced with a new object on each reset, so every show builds its own report.
     */
    private var reportInfo: AdReportInfo = AdReportInfo()

    init {
        // Copies the shared holders at construction, so they must be registered before the
        // controller is created or copied in later with resetReservedAdQueue.
        resetReservedAdQueue()

        // distinct() drops reports equal to one already emitted, and only reports with adResult >=
        // 0 are sent.
        reportDisposable = reportSubject.subscribeOn(Schedulers.io())
                .distinct()
                .subscribe(Consumer { adReportInfo -> if (adReportInfo.adResult >= 0) report(adReportInfo) }) { throwable -> LogUtil.e(throwable) }
    }

    /**
     * 创建广告容器
     */
    abstract fun createAdContainer(context: Context, ad: AdContainer): Boolean

    /**
     * Returns null when no adCallback is set.
     */
    fun callback(action: String, vararg args: Any): Any? {
        return if (adCallback != null) adCallback!!.doSomething(action, *args) else null
    }

    /**
     * With exactly one holder, the same holder is peeked for every show, so the previous ad is
     * closed first and onAdClosed fires for it before the new show starts; chains with several
     * holders skip this step.
     */
    private fun reset(callback: AdCallback?) {
        if (reservedAdQueue.size == 1 && reservedAdSettingQueue.size == 1) {
            closeAd(0)
        }
        reportInfo = AdReportInfo()
        reportInfo.showTime = System.currentTimeMillis()
        lastShowTime = 0
        isFailed = false
        isUserCtrAdNotShowing = true
        adCallback = callback
        // Cancels a pending delayed close so that it cannot close the ad about to be shown.
        disposable?.dispose()
    }

    fun showAd(context: Context, viewGroup: ViewGroup, callback: AdCallback?, vararg args: Any): Any? {
        return showAd(context, viewGroup, true, callback, *args)
    }

    /**
     * @param reset 是否重置状态(成员变量):失败标志,回调等
     */
    fun showAd(context: Context, viewGroup: ViewGroup, reset: Boolean, callback: AdCallback?, vararg args: Any): Any? {
        // The overload that takes a container returns null only when stopped is set, so a new
        // container is built only when there is no current ad or the controller is stopped;
        // otherwise the current ad is reused.
        var result: Any? = if (ad != null) showAd(context, viewGroup, reset, callback, ad!!, *args) else null
        if (result == null) {
            val ad = instanceAdContainer(this)
            result = if (ad != null) showAd(context, viewGroup, reset, callback, ad, *args) else null
        }

        // When nothing was shown, runs the close path so listeners still see a close; doSomething
        // returns null here, so the caller gets null.
        return result ?: doSomething("onAdClosed")
    }

    fun showAd(context: Context, viewGroup: ViewGroup, reset: Boolean, callback: AdCallback?, ad: AdContainer, vararg args: Any): Any? {
        contextWeakReference = WeakReference(context)
        adParent = WeakReference(viewGroup)
        viewGroup.visibility = View.VISIBLE

        // Points the old container's wrapped listener at a no-op before replacing it, so late
        // events from the old ad are dropped.
        resetAdDisplayListener()

        // Reset runs before this.ad is reassigned, so its closeAd(0) closes the previous
        // container, not the new one.
        if (reset) {
            reset(callback)
        }
        this.ad = ad

        isClosed = false

        // 0 keeps the report eligible, because the subscriber sends only results >= 0.
        reportInfo.adResult = 0

        // stop() can arrive while the container is being created or opened, for example from
        // onDestroy, so each step checks the flag again and closes an ad it already opened.
        if (stopped) return null

        if (ad.initPlugin()) {

            LogUtil.d("createAdContainer:", ad)
            try {

                LogUtil.d("[CrashDebug]------>>>> createAdContainer start ")
                val result = createAdContainer(context, ad)
                LogUtil.d("[CrashDebug]------>>>> createAdContainer result ", result)
                if (result) {
                    if (stopped) return null

                    ad.setParentView(viewGroup)

                    ad.open()

                    if (stopped) { ad.close(); return null }

                    doAdCreatedAction(ad, viewGroup, *args)

                    // Holds when several holders exist and the queue has been drawn from. For
                    // example, with 3 holders the first poll leaves 2, and since 3 != 2 exposure
                    // is notified even for the first ad; with one holder both sizes stay at 1.
                    if (isUsingReservedAd) {
                        notifyAdExposure()
                    }

                    LogUtil.d("[CrashDebug]------>>>> createAdContainer end ")
                    if (stopped) {
                        ad.close()
                    }
                } else {
                    val e = IllegalStateException("Failed to create ad container!")
                    // adCallback is told directly because the "onAdFailed" branch of doSomething
                    // returns before its own forwarding; that branch then tries the next reserved
                    // ad.
                    if (adCallback != null) {
                        adCallback!!.doSomething("onAdFailed", e)
                    }
                    doSomething("onAdFailed", e)
                }
            } catch (e2: Exception) {
                // Any exception from creation, setParentView, open or onAdCreated goes down the
                // same failure path.
                val e = IllegalStateException("Failed to create ad container!")
                if (adCallback != null) adCallback!!.doSomething("onAdFailed", e)
                doSomething("onAdFailed", e)
            }

        } else {
            val e = IllegalStateException("Failed to create ad container!")
            if (adCallback != null) {
                adCallback!!.doSomething("onAdFailed", e)
            }
            doSomething("onAdFailed", e)
        }

        // Returned even after a failure; null only when stopped.
        return ad
    }

    private val isUsingReservedAd: Boolean
        get() = reservedAdSettingQueue.size > 1 && reservedAdSettingQueue.size != reservedAdQueue.size

    /**
     * True while more than one holder is configured and the working queue is not yet empty.
     */
    private fun hasUnusedReservedAd(): Boolean {
        return reservedAdSettingQueue.size > 1 && !reservedAdQueue.isEmpty()
    }

    private fun resetAdDisplayListener() {
        // 重置AdContainer中MOnAdDisplayListener包装的OnAdDisplayListener
        if (ad != null && ad!!.listener is MOnAdDisplayListener) {
            (ad!!.listener as MOnAdDisplayListener).onAdDisplayListener = OnAdDisplayListener { s, objects -> null }
        }
    }

    /**
     * 创建广告成功
     */
    private fun doAdCreatedAction(ad: AdContainer, viewGroup: ViewGroup, vararg args: Any) {
        onAdCreated(ad, viewGroup, *args)
    }

    /**
     * 创建广告失败
     */
    private fun doAdFailedAction(e: Throwable) {
        // Runs for every error the chain reports, including the final one.
        ToastUtils.debugShow(e.message)

        isFailed = true
        onAdFailed(e)
    }

    /**
     * A delay in milliseconds; zero or less closes at once. A positive delay replaces any earlier
     * timer and closes on the main thread, and the close path still runs if the timer errors.
     */
    fun closeAd(delay: Int) {
        isUserCtrAdNotShowing = true

        if (delay <= 0) {
            if (ad != null) {
                ad!!.close()
            }
            doAdClosedAction()
        } else {
            if (disposable != null) {
                disposable!!.dispose()
            }

            disposable = Observable.timer(delay.toLong(), TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        if (ad != null) {
                            ad!!.close()
                        }
                        doAdClosedAction()
                    }) { throwable -> doAdClosedAction() }
        }
    }

    /**
     * 广告关闭
     */
    private fun doAdClosedAction() {
        // The unlocked check skips the lock once closed; the second check under the lock stops a
        // timer and an SDK callback from both running onAdClosed.
        if (isClosed) return
        closeLock.lock()
        try {
            if (isClosed) return
            isClosed = true
            onAdClosed()
            // A report is emitted on close only while the ad type is enabled.
            if (isEnable) {
                reportSubject.onNext(reportInfo)
            }
        } catch (t: Exception) {
            // An exception from onAdClosed is only logged, and isClosed stays true.
            LogUtil.e(t)
        } finally {
            closeLock.unlock()
        }
    }

    /**
     * The SDK fields come from the container current at send time, not the one that produced the
     * report.
     */
    private fun report(reportInfo: AdReportInfo) {
        reportInfo.setAdDuration(System.currentTimeMillis())
        if (ad != null) {
            reportInfo.setAdSdkName(ad!!.getSdkName())
            reportInfo.setAdSdkAppCode(ad!!.getSdkAppCode())
            reportInfo.setAdPluginCode(ad!!.getPluginAppCode())
            reportInfo.setAdSdkVer(ad!!.getSdkVer())
        }
        reportInfo.setAdType(0)
        reportInfo.setClientVer(UtilBase.versionName)

        // Falls back to a fixed code when the version code is null.
        reportInfo.setClientAppCode(UtilBase.getVersionCode() ?: 43)

        reportInfo.setClientPkgName(UtilBase.packageName)
        reportInfo.setAdLocation(getAdTypeCode(getAdType()))

        // An exception here ends the report subscription: the error consumer logs it, and later
        // reports from this controller are not sent.
        reportAdReportInfo(UtilBase.getAppContext()!!, reportInfo, null)
    }

    /**
     * stop comes first so a showAd in progress bails out. Both subscriptions are disposed before
     * closeAd(0), so no delayed close fires later and the final close report has no subscriber.
     */
    fun onDestroy() {
        stop()
        if (ad != null) ad!!.onDestroy()
        if (disposable != null) disposable!!.dispose()
        if (reportDisposable != null) reportDisposable!!.dispose()

        closeAd(0)
    }

    fun onPause() {
        if (ad != null) ad!!.onPause()
    }

    fun onResume() {
        if (ad != null) ad!!.onResume()
    }

    open fun onStop() {
        if (ad != null) ad!!.onStop()
    }

    open fun onStart() {
        if (ad != null) ad!!.onStart()
    }

    /**
     * Returns false when there is no ad, leaving the key to the caller.
     */
    open fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return ad != null && ad!!.onKeyUp(keyCode, event)
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return ad != null && ad!!.onKeyDown(keyCode, event)
    }

    /**
     * 布局变化
     */
    abstract fun onLayoutChanged(view: ViewGroup, width: Int, height: Int)

    /**
     * 广告创建成功
     */
    protected abstract fun onAdCreated(ad: AdContainer, viewGroup: ViewGroup, vararg args: Any)

    /**
     * 广告创建失败
     */
    protected abstract fun onAdFailed(throwable: Throwable)

    /**
     * 广告关闭
     */
    protected abstract fun onAdClosed()

    /**
     * Returns false after starting a fallback ad and true when the chain has ended. In that case
     * the error is reported, the slot is closed and, if a key is set, the min-interval timestamp
     * is removed. doSomething returns this value to the SDK.
     */
    private fun nextAd(context: Context?, viewGroup: ViewGroup?, throwable: Throwable?): Boolean {
        return if (context != null && viewGroup != null && hasUnusedReservedAd()) {
            val ad: AdContainer? = instanceAdContainer(this)
            if (ad != null) {
                if (this.ad != null)
                    // Silences the failed ad's listener so its late events cannot re-enter this
                    // controller.
                    this.ad!!.setOnAdDisplayListener { s, objects -> }
                // Passes reset = true, so the fallback gets a new report object; reset's closeAd
                // is skipped because more than one holder exists.
                showAd(context, viewGroup, true,
                        adCallback ?: AdCallback { s, objects -> null },
                        ad)
                false
            } else if (throwable != null) {
                reportErr(throwable)
                doAdClosedAction()
                true
            } else {
                reportErr(Throwable("Unknown err"))
                doAdClosedAction()
                true
            }
        } else {
            if (throwable != null) {
                reportErr(throwable)
            } else {
                reportErr(Throwable("Unknown err"))
            }
            doAdClosedAction()

            if (intervalSaveKey != null) rmShowInterval(intervalSaveKey!!)
            true
        }
    }

    /**
     * 广告回调
     */
    override fun doSomething(action: String, vararg args: Any): Any? {
        // Only "onDisplaying" and "onAdExposure" reach the forwarding to adCallback and the
        // timestamp at the end; every other action returns earlier.
        when (action) {
            "onTerminated" -> {
                closeAd(0)
                ToastUtils.debugShow("onTerminated")
                return null
            }
            "onSkipped" -> {
                ToastUtils.debugShow("onSkipped")
                return null
            }
            "onTriggered" -> {
                ToastUtils.debugShow("onTriggered")
                return null
            }
            "onFinished" -> {
                ToastUtils.debugShow("onFinished")
                closeAd(0)
                return null
            }
            "onAdClicked" -> {
                // Counts each click toward the report's tap total.
                reportInfo.addAdTapTimes(1)
                return null
            }
            "onAdReceive", "onAdRecieved" -> {
                reportInfo.adRequestDuration = System.currentTimeMillis()
                return null
            }

            "onFailed", "onAdFailed" -> {
                // The error comes from a Throwable or String first argument; with anything else e
                // stays null and nextAd reports "Unknown err".
                var errMsg = ""
                var e: Throwable? = null
                if (args.isNotEmpty() && args[0] is Throwable) {
                    e = args[0] as Throwable
                    errMsg = e.message?:""
                } else if (args.isNotEmpty() && args[0] is String) {
                    e = Throwable(args[0] as String)
                    errMsg = e.message?:""
                }

                LogUtil.e(e)
                ToastUtils.debugShow("onFailed: ", errMsg)

                val context = contextWeakReference?.get()
                var viewGroup: ViewGroup? = null
                if (null != adParent) viewGroup = adParent?.get()
                // Clears the failed ad's views so the fallback starts in an empty parent.
                viewGroup?.removeAllViews()
                return nextAd(context, viewGroup, e)
            }

            "onClosed", "onAdClosed" -> {
                // Closes first, then tells the extra listener.
                doAdClosedAction()
                if (extraOnAdDisplayListener != null)
                    extraOnAdDisplayListener!!.doSomething("onClosed")
                return null
            }

            "onAdConfirm", "onAdCancel" -> {
                return null
            }

            "onDisplaying",
            "onAdExposure" -> { // 广告统计项
                // Marks the ad as showing; this is one of the cases forwarded below.
                isUserCtrAdNotShowing = false
            }
            else -> return null

        }

        if (adCallback != null) {
            adCallback!!.doSomething(action, *args)
        }

        // Records when display started, which only exposure events reach.
        reportInfo.adStartDuration = System.currentTimeMillis()
        return null

    }

    private fun reportErr(throwable: Throwable) {
        reportInfo.adFailedMsg = throwable.message
        // 1 marks a failure; the report is emitted at once, before the close path runs.
        reportInfo.adResult = 1

        doAdFailedAction(throwable)

        reportSubject.onNext(reportInfo)
    }

    /**
     * Returns null when no holders exist. With one holder it peeks, so the same holder serves
     * every show. With more it polls, so each call uses up one holder: 3 holders give three
     * attempts, then null. It locks on this, like resetReservedAdQueue.
     */
    private fun instanceAdContainer(listener: OnAdDisplayListener): AdContainer? {
        synchronized(this) {

            if (reservedAdSettingQueue.size == 0) {
                return null
            } else if (reservedAdSettingQueue.size == 1) {

                val pendingAds = if (reservedAdQueue.isEmpty()) null else reservedAdQueue
                if (pendingAds != null) {
                    val reservedAdSetting = pendingAds.peek()
                    if (reservedAdSetting != null) {
                        return reservedAdSetting
                                .instanceAdContainer(listener, AdManager.getAdInfo(getAdType()))
                    }
                }
            } else {
                val pendingAds = if (reservedAdQueue.isEmpty()) null else reservedAdQueue
                if (pendingAds != null) {
                    val reservedAdSetting = pendingAds.poll()
                    if (reservedAdSetting != null) {
                        return reservedAdSetting
                                .instanceAdContainer(listener, AdManager.getAdInfo(getAdType()))
                    }
                }
            }
        }
        return null
    }

    /**
     * Maps the ad type name to the location code sent in reports; unknown names get 999.
     */
    private fun getAdTypeCode(str: String?): Int {
        when (str) {
            "ad_flash_open" -> return 1

            "ad_play_open" -> return 2
            "ad_pause_open" -> return 3

            "ad_filmlist_open" -> return 4

            "ad_exit_open" -> return 5

            "ad_search_open" -> return 6

            "ad_related_open" -> return 7
            else -> return 999
        }
    }

    /**
     * Stores the current time only when the ad's interval is positive; the key is remembered
     * either way.
     */
    fun saveMinShowInterval(key: String) {
        val adInfo = adInfo
        intervalSaveKey = key
        if (adInfo != null && adInfo.interval > 0) {
            SharedPreferencesUtil.instance("MinShowInterval")
                    .saveData(UtilBase.getAppContext(), key, System.currentTimeMillis())
        }
    }

    fun rmShowInterval(key: String) {
        val adInfo = adInfo
        if (adInfo != null && adInfo.interval > 0) {
            SharedPreferencesUtil.instance("MinShowInterval")
                    .removeKey(UtilBase.getAppContext(), key)
        }
    }

    /**
     * A key with no stored time passes. Otherwise the elapsed milliseconds must exceed
     * adInfo.interval: with an interval of 60000 saved 30000 ms ago, 30000 > 60000 is false, so
     * the show is blocked. A missing adInfo also blocks.
     */
    fun isPassedMinShowInterval(key: String): Boolean {
        val adInfo = adInfo
        val lastShowTime = SharedPreferencesUtil.instance("MinShowInterval")
                .getData(UtilBase.getAppContext(), key, 0L)
        if (lastShowTime != null && lastShowTime == 0L) {
            // 未保存过的key,允许显示
            return true
        }
        if (adInfo != null && lastShowTime > 0) {
            val currentTime = System.currentTimeMillis()
            if (lastShowTime != null) {
                return currentTime - lastShowTime > adInfo.interval
            } else
                throw NullPointerException()
        }
        return false
    }

    fun notifyAdExposure() {
        if (this.ad != null) {
            ad!!.notifyAdExposure()
        }
    }

    fun setExtraOnAdDisplayListener(extraOnAdDisplayListener: OnAdDisplayListener) {
        this.extraOnAdDisplayListener = extraOnAdDisplayListener
    }

    /**
     * Refills the working queue from the shared holders, restarting the fallback chain from its
     * first holder.
     */
    fun resetReservedAdQueue() {
        synchronized(this) {
            reservedAdQueue.clear()

            for (s in reservedAdSettingQueue) {
                reservedAdQueue.offer(s)
            }
        }
    }

    /**
     * 上报数据
     */
    private fun reportAdReportInfo(_context: Context, reportInfo: AdReportInfo,
                                   callback: retrofit2.Callback<String>?) {
        val context: WeakReference<Context> = WeakReference(_context)
        // Nothing is sent when the context is null.
        if (context.get() == null) return

        val map = reportInfo.getMap()

        if (map != null) {
            try {
                var tmpCallback = callback
                if (tmpCallback == null) {

                    // Without a caller's callback, the response body or the failure is only
                    // logged.
                    tmpCallback = object : Callback<String> {
                        override fun onResponse(call: Call<String>, response: Response<String>) {
                            LogUtil.d(response.body())
                        }

                        override fun onFailure(call: Call<String>, t: Throwable) {
                            LogUtil.e(t, t.message)
                        }
                    }
                }
                RetrofitClient.reportTj(RetrofitApi.path_ad, map,
                        tmpCallback)
            } catch (e: Exception) {
                LogUtil.e(e)
                // The error is sent to analytics only in debug builds.
                if (UtilBase.isDebug() && context.get() != null)
                    MobclickAgent.reportError(context.get()!!, e)
            }

        }
    }

    fun isFocusedBlocked(event: KeyEvent): Boolean {
        return ad != null && ad!!.isFocusedBlocked(event)
    }

    fun stop() {
        stopped = true
    }

    companion object {
        /**
         * Shared by every controller instance, whatever its ad type; holders added here affect all
         * controllers that copy the queue afterwards.
         */
        private var reservedAdSettingQueue: Queue<AdContainerHolder> = LinkedBlockingDeque()
        const val ADS_ALL_COMPLETE = "ADS_ALL_COMPLETE"

        fun noneAdOrder(): Boolean {
            return reservedAdSettingQueue.size == 0
        }

        fun addReservedAdContainerHolder(reservedAdContainerHolder: AdContainerHolder) {
            reservedAdSettingQueue.offer(reservedAdContainerHolder)
        }

        fun clearReservedAdSetting() {
            reservedAdSettingQueue.clear()
        }

        fun exit() {
            for (s in reservedAdSettingQueue) {
                s.exit()
            }
        }

        /**
         * Each ad setting is started on its own; a throw from one is logged and does not stop the
         * rest.
         */
        fun onAppCreate(application: Application) {
            for (adSetting in AdManager.adMap.values) {
                try {
                    LogUtil.logStepCost(adSetting.toString() + " ad onAppCreate")
                    adSetting.onAppCreate(application)
                    LogUtil.logStepCost(adSetting.toString() + " ad onAppCreate done")
                } catch (e: Throwable) {
                    LogUtil.e(e)
                }

            }
        }

        fun onAppAttachBaseContext(application: Application, base: Context) {
            for (adSetting in AdManager.adMap.values) {
                try {
                    adSetting.onAppAttachBaseContext(application, base)
                } catch (e: Throwable) {
                    LogUtil.e(e)
                }

            }
        }
    }

    /**
     * Wraps a listener whose target can later be switched to a no-op by resetAdDisplayListener; a
     * null target yields null.
     */
    inner class MOnAdDisplayListener(onAdDisplayListener: OnAdDisplayListener) : OnAdDisplayListener {

        var onAdDisplayListener: OnAdDisplayListener? = onAdDisplayListener

        override fun doSomething(action: String, vararg args: Any): Any? {
            return if (onAdDisplayListener == null) null else onAdDisplayListener!!.doSomething(action, *args)
        }
    }


}
