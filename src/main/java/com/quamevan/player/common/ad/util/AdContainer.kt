/*
 * Bridges the player to an ad plugin loaded through a separate class loader, calling static
 * methods of the class named by AD_CLASS through reflection. A caller sets mClassLoader and
 * container, the plugin-side object that each forwarded call names, and then drives it with
 * lifecycle and display calls that become string actions passed to doSomething. With either of
 * those unset, the forwarding calls do nothing and the queries give false or null. Plugin
 * callbacks come back through listener, which relays them to outListener.
 */
package com.quamevan.player.common.ad.util

import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

abstract class AdContainer(@JvmField protected val adInfo: AdInfo?) {

    /**
     * AD_CLASS is loaded from this for every reflective call; while it is null, doSomething
     * returns null and setOnAdDisplayListener skips the plugin.
     */
    open var mClassLoader: ClassLoader? = null
    /**
     * Plugin object passed as the first argument of each forwarded action; while it is null, the
     * lifecycle and display calls are no-ops.
     */
    open var container: Any? = null

    /**
     * Callback object that relays each callback name and its arguments to outListener.
     */
    var listener: OnAdDisplayListener =
        object : OnAdDisplayListener {
            override fun doSomething(funcName: String, args: Array<Any>): Any? {
                // outListener must be set before the plugin calls back, or the lateinit read
                // throws.
                return outListener.doSomething(funcName, *args)
            }
        }

    lateinit var outListener: OnAdDisplayListener

    open fun initPlugin(): Boolean {
        return false
    }

    open fun open() {
        container?.let {
            doSomething(it, "open")
        }
    }
    open fun openedNoRemove() {
        container?.let {
            doSomething(it, "openedNoRemove")
        }
    }
    /**
     * The flag becomes the single extra argument, so open(true) reaches the plugin as
     * doSomething(container, "open", [true]).
     */
    open fun open(obj: Boolean) {
        container?.let {
            doSomething(it, "open", obj)
        }
    }

    open fun close() {
        container?.let {
            doSomething(it, "close")
        }
    }

    /**
     * The listener is stored first so callbacks can reach it. It is registered through the
     * plugin's static setOnAdDisplayListener(Object, Object) only if container and mClassLoader
     * are already set. The plugin receives the argument itself, not the listener property.
     * Reflection failures are printed and swallowed.
     */
    open fun setOnAdDisplayListener(listener: OnAdDisplayListener) {
        outListener = listener
        val container = container
        val classLoader = mClassLoader
        if (container != null && classLoader != null) {
            try {
                val claz = classLoader.loadClass(AD_CLASS)
                val method =
                    claz.getMethod(
                        "setOnAdDisplayListener",
                        Any::class.java,
                        Any::class.java
                    )
                method.invoke(null, container, listener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    open fun setParentView(view: ViewGroup) {
        container?.let {
            doSomething(it, "setParentView",view)
        }
    }

    open fun notifyAdExposure() {

    }

    open fun disableClick() {

    }

    /**
     * The plugin is queried on each read, and nothing is cached.
     */
    open val isDisplaying: Boolean
        get() = doIsDisplay()

    private fun doIsDisplay(): Boolean {
        container?.let {
            val res = doSomething(it, "isDisplaying")
            // The plugin must answer with a Boolean. A null result from a missing class loader or
            // a failed call reads as false.
            return res as? Boolean ?: false
        }
        return false
    }

    open val isBeforeDisplaying: Boolean
        get() = doIsBeforeDisplay()

    private fun doIsBeforeDisplay(): Boolean {
        container?.let {
            val res = doSomething(it, "isBeforeDisplaying")
            return res as? Boolean ?: false
        }
        return false
    }

    /**
     * Each creation hook returns false in this class, so a caller gets false unless an override
     * builds that kind of container.
     */
    open fun createPreAdContainer(context: Context): Boolean {
        return false
    }

    open fun createListItemAdContainer(context: Context): Boolean {
        return false
    }

    open fun createRecItemAdContainer(context: Context): Boolean {
        return false
    }

    open fun createSVItemAdContainer(context: Context): Boolean {
        return false
    }

    open fun createPlayRefAdContainer(context: Context): Boolean {
        return false
    }

    open fun createCornerAdContainer(context: Context): Boolean {
        return false
    }

    open fun createFullScreenAdContainer(context: Context): Boolean {
        return false
    }

    open fun createPauseAdContainer(context: Context): Boolean {
        return false
    }

    open fun createPlayCompleteAdContainer(context: Context): Boolean {
        return false
    }

    open fun createQuitAdContainer(context: Context): Boolean {
        return false
    }

    open fun createVideoFloatAdContainer(context: Context): Boolean {
        return false
    }

    open fun createBannerAdContainer(context: Context): Boolean {
        return false
    }

    open fun createVideoAdContainer(context: Context): Boolean {
        return false
    }

    open fun createSplashAdContainer(context: Context): Boolean {
        return false
    }

    /**
     * Calls the plugin's static method with the given name and a single Context parameter and
     * returns what it builds. A missing class loader or any reflection failure gives null after
     * logging.
     */
    private fun createAdContainer(name: String, context: Context): Any? {
        mClassLoader?.let {
            return try {
                val calz = it.loadClass(AD_CLASS)
                val method = calz.getMethod(name, Context::class.java)
                method.invoke(null, context)
            } catch (e: Exception) {
                LogUtil.e(e)
                null
            }
        }
        return null
    }

    // Forwards the call to the plugin's static doSomething via reflection
    open fun doSomething(obj: Any, action: String, vararg args: Any): Any? {
        mClassLoader?.let {
            return try {
                val calz = it.loadClass(AD_CLASS)
                // The lookup uses args.javaClass, the Object[] class of the vararg, so the plugin
                // must declare a static doSomething(Object, String, Object[]). It is invoked with
                // a null receiver.
                val method =
                    calz.getDeclaredMethod(
                        "doSomething",
                        Any::class.java,
                        String::class.java,
                        args.javaClass
                    )
                // args goes in as one array element rather than spread, which matches that third
                // parameter.
                method.invoke(null, obj, action, args)
            } catch (e: Exception) {
                LogUtil.e(e)
                null
            }
        }
        return null
    }

    open fun onPause() {
        container?.let {
            doSomething(it, "onPause")
        }
    }

    open fun onStart() {

    }

    open fun onStop() {

    }

    open fun onResume() {
        container?.let {
            doSomething(it, "onResume")
        }
    }

    open fun onDestroy() {
        container?.let {
            doSomething(it, "onDestroy")
        }
    }

    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }


    open fun isFocusedBlocked(event: KeyEvent): Boolean {
        return false
    }

    open fun getSdkAppCode(): Int {
        return 1
    }

    abstract fun getSdkVer(): String
    abstract fun getSdkName(): String

    open fun getPluginAppCode(): Int {
        return 0
    }

    fun getAdInfo(): AdInfo? {
        return adInfo
    }

    /**
     * AD_CLASS is built from AD_PACKAGE_NAME, so changing the package constant also moves the
     * class name.
     */
    companion object {
        const val AD_PACKAGE_NAME = "com.welnolio.adplugin"
        const val AD_CLASS = "$AD_PACKAGE_NAME.dangbei.AdContainer"
        const val AD_NAME = "AdPlugin"

        /**
         * Returns false in every case.
         */
        fun installAD(pluginPath: String): Boolean {
            return false
        }

        fun loadAD(): Boolean {
            return false
        }


    }
}
