package com.quamevan.player

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.os.Handler
import android.os.PowerManager
import android.support.annotation.IdRes
import android.support.annotation.NonNull
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.quamevan.player.activity.BaseActivity
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import org.greenrobot.eventbus.EventBus

/**
 * 基础presenter, 实现activity 和 presenter 大部分接口的方式, 关键在于与 android lifecycle 挂钩
 */
abstract class BasePresenter : LifecycleObserver {

    var viewHolder: PresenterViewHolder? = null

    private val buses: LinkedHashMap<String, PublishSubject<PresenterEvent>> = LinkedHashMap()
    private val bus = PublishSubject.create<PresenterEvent>()
    private val busDisposable: Disposable = bus.subscribe { event -> onEvent(event) }
    internal val mainHandler = Handler()


    private var keepAwake: Boolean = false
    private var timeOut: Long? = null
    private var tag: String? = null


    fun <T : View?> findViewById(owner: LifecycleOwner, @IdRes id: Int): T? {
        var ret: View? = null
        if (viewHolder != null)
            ret = viewHolder?.findViewById<View>(owner, id)
        if (ret != null) return ret as T?
        if (owner is Activity) return owner.findViewById<View>(id) as T?
        if (owner is Fragment) return owner.view?.findViewById<View>(id) as T?
        return null
    }

    private fun getRootView(owner: LifecycleOwner): View? {
        if (owner is Activity) return owner.findViewById<View>(android.R.id.content)
        if (owner is Fragment) return owner.view
        return null
    }

    fun getBaseFg(owner: LifecycleOwner) =
            owner as? BaseFragment

    fun getBaseAct(owner: LifecycleOwner): BaseActivity? {
        var ret = owner as? BaseActivity
        if (ret == null)
            ret = (owner as? Fragment)?.activity as? BaseActivity
        return ret
    }

    fun getAct(owner: LifecycleOwner?): AppCompatActivity? {
        var act = owner as? AppCompatActivity
        if (act == null)
            act = (owner as? Fragment)?.activity as? AppCompatActivity
        return act
    }


    fun addBus(key: String, bus: PublishSubject<PresenterEvent>) {
        buses[key] = bus
    }

    fun bus(key: String) = buses[key]


    /**
     *  onCreate 重写
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    abstract fun onCreate(@NonNull owner: LifecycleOwner)

    /**
     * 后台执行完成后在主线程的回调
     */
    interface SingleDone<T> {
        fun done(ret: T)
    }

    /**
     * 如果需要的话, err 回调
     */
    interface ErrCallBack {
        fun onError(e: Exception)
    }

    /**
     * 在 Presenter 内提供的简易单路线程池执行方案, 用于需要同步处理单个业务需求的
     */
    private val singleExecutor = Executors.newSingleThreadScheduledExecutor()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun shutdownSingleExecutor() {
        singleExecutor.shutdown()
    }

    /**
     * 传入一个 Callable, 让子类无需关心 线程和主线程的问题, 只需专注于本线程的处理好结果
     */
    fun <T> singleRun(singleBackground: Callable<T>, doneOnMain: SingleDone<T>, errOnMain: ErrCallBack? = null) {
        singleExecutor.execute {
            try {
                val ret = singleBackground.call()
                mainHandler.post {
                    doneOnMain.done(ret)
                }
            } catch (e: Exception) {
                mainHandler.post {
                    errOnMain?.onError(e)
                }
            }
        }
    }


    @JvmOverloads
    fun wakeAcquire(timeout: Long?, tag: String, flags: Int = PowerManager.SCREEN_BRIGHT_WAKE_LOCK) {
        val appContext = UtilBase.getAppContext()
        if (keepAwake && appContext != null) {
            val pm = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
            if (pm != null)
                if (wakeLock == null) {
                    wakeLock = pm.newWakeLock(flags, tag)
                    if (timeout != null) wakeLock?.acquire(timeout) else wakeLock?.acquire()
                    wakeLock?.setReferenceCounted(false)
                } else {
                    if (wakeLock?.isHeld == false) {
                        if (timeout != null) wakeLock?.acquire(timeout) else wakeLock?.acquire()
                    }
                }
        }
    }

    fun wakeAcquire() {
        wakeAcquire(timeOut, tag ?: this::class.java.simpleName,
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK)
    }

    private var wakeLock: PowerManager.WakeLock? = null

    fun wakeRelease() {
        if (keepAwake && wakeLock != null) wakeLock?.release()
    }

    fun keepAwake(timeOut: Long?, tag: String) {
        keepAwake = true
        this.timeOut = timeOut
        this.tag = tag
    }


    open fun onEvent(presenterEvent: PresenterEvent) {}




    companion object {
        fun batchAddPresenters(lifecycle: Lifecycle, presenters: List<BasePresenter>, viewHolder: PresenterViewHolder) {
            for (i in presenters) {
                for (j in presenters) {
                    if (i != j) {
                        val simpleName = j::class.java.simpleName
                        i.addBus(simpleName, j.bus)
                    }
                }
            }
            for (i in presenters) {
                i.viewHolder = viewHolder
                lifecycle.addObserver(i)
            }
        }
    }


    private val lock = ReentrantLock()

    fun registerEventBus() {
        unregisterEventBus()
        lock.withLock {
            try {
                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }

    fun unregisterEventBus() {
        lock.withLock {
            try {
                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart(@NonNull owner: LifecycleOwner) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun onResume(@NonNull owner: LifecycleOwner)

    open fun onBackPress(act: AppCompatActivity) = false


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun onPause(@NonNull owner: LifecycleOwner)

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onStop(@NonNull owner: LifecycleOwner) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    abstract fun onDestroy(@NonNull owner: LifecycleOwner)

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    open fun onAny(@NonNull owner: LifecycleOwner, event: Lifecycle.Event) {

    }



}
