package com.quamevan.player.common.plugins

import android.content.Context
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.UtilBase
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Loads the page-parsing plugin (class PLUGIN_CLASS of the plugin package, a BasePlugin that is
 * also a BasePluginInterface) and answers from it: the preferred order of sources
 * (doSomeThing("originOrder") -> Array), a source's play headers (doSomeThing(key, source) -> Map),
 * its version; appInit hands the activity to doSomeThing("appInit", activity).
 */
class PluginMidWareManager {
    companion object {
        const val PLUGIN_CLASS = "Plugin"
        const val E_PLUGIN_NOT_FOUND = 1
        const val E_PLUGIN_INVALID = 2
        @Volatile
        var plugin: BasePlugin? = null
        private var pluginPkg = "com.me.jpacg.parser"

        val originOrder: Array<Any>?
            get() = doSomeThing("originOrder") as? Array<Any>

        fun getPluginPkg(): String = pluginPkg

        /** The next load replaces the plugin already loaded. */
        fun forceUpdate() {
            plugin = null
        }

        /** 0 when the plugin is loaded (or was already and force is false), else an E_PLUGIN_ code. */
        @Synchronized
        fun loadPluginInJar(pkg: String, force: Boolean): Int {
            if (plugin != null && !force) return 0
            return try {
                val loaded = Class.forName("$pkg.$PLUGIN_CLASS").newInstance() as? BasePlugin
                        ?: return E_PLUGIN_INVALID
                pluginPkg = pkg
                plugin = loaded
                0
            } catch (e: ClassNotFoundException) {
                LogUtil.e(e)
                E_PLUGIN_NOT_FOUND
            } catch (e: ReflectiveOperationException) {
                LogUtil.e(e)
                E_PLUGIN_INVALID
            }
        }

        fun appInit(context: Context) {
            doSomeThing("appInit", context)
        }

        fun getPluginVersionCode(): Int = plugin?.getVersionCode() ?: 0

        fun getPlayHeaderMap(key: String, source: String): HashMap<*, *>? = doSomeThing(key, source) as? HashMap<*, *>

        fun pickUpHeadExtra(extra: HashMap<*, *>): LinkedHashMap<*, *>? = extra["heads"] as? LinkedHashMap<*, *>

        fun pickUpTailExtra(extra: HashMap<*, *>): LinkedHashMap<*, *>? = extra["tails"] as? LinkedHashMap<*, *>

        /**
         * The quality the user last picked when the result has it, else the first one: (quality,
         * its first play link); null for an empty result.
         */
        fun filterQuality(info: NewVideoInfo): Pair<String, String>? {
            val saved = SharedPreferencesUtil.instance("Quality").getData(UtilBase.getAppContext(), "quality", "")
            val result = info.result.firstOrNull { it.quality == saved } ?: info.result.firstOrNull()
            return result?.let { Pair(it.quality, it.playlink.first()) }
        }

        /**
         * Fetches the ffconcat playlist at url into filePath; returns filePath, or "" when the
         * fetch fails.
         */
        fun pullAwayConcat(url: String, filePath: String): String {
            return try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                    if (!it.isSuccessful) return ""
                    File(filePath).writeBytes(it.body()!!.bytes())
                }
                filePath
            } catch (e: Exception) {
                LogUtil.e(e)
                ""
            }
        }

        private fun doSomeThing(vararg args: Any): Any? = (plugin as? BasePluginInterface)?.doSomeThing(*args)
    }
}
