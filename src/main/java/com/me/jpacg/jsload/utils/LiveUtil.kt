/*
 * Runs the "live" plugin script in one shared Duktape JavaScript engine and forwards calls to the
 * object that script exposes as the global "GM", returning its string results. Each public call
 * holds MUTEX, gets the engine from getDukTape, fetches GM and calls one of its methods.
 * getDukTape creates the engine lazily, binding the "network" and "$text" host objects, and
 * evaluates the plugin source again on every call. release() closes and clears the engine, so the
 * next call builds a new one. Exceptions become null.
 */
package com.me.jpacg.jsload.utils

import android.content.Context
import com.quamevan.player.common.live.SyncLiveChannel
import com.squareup.duktape.Duktape

class LiveUtil {
    companion object {
        private const val MUTEX = "MUTEX"
        /**
         * Shared engine, null before the first call and after release(); this class reads and
         * writes it only while holding MUTEX.
         */
        var mDuktape: Duktape? = null
        fun load(context: Context): String? {
            try {
                // The lock covers both engine setup and the GM call, so another thread cannot
                // close or re-evaluate the engine mid-call; the nested lock in getDukTape is
                // reentrant for the same thread.
                synchronized(MUTEX) {
                    val duktape = getDukTape()
                    val gm = getGm(duktape)
                    return gm.list_v2()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }
        }

        private fun getDukTape(): Duktape {
            synchronized(MUTEX) {
                val duktape = mDuktape ?: Duktape.create().also {
                    it.set("network", IHttp::class.java, HttpUtil)
                    // The dollar sign is escaped for Kotlin, so the script sees a global named
                    // $text backed by the Text object.
                    it.set("\$text", IText::class.java, Text)
                    mDuktape = it
                }
                // This runs on every call, not only at creation, so GM and other script globals
                // are redefined from whatever readPlugin("live") returns at that moment.
                duktape.evaluate(SyncLiveChannel.readPlugin("live"))
                return duktape
            }
        }

        /**
         * Returns a Kotlin proxy for the script's global GM, so each method call runs script code
         * inside this engine; it is usable only while that engine stays open.
         */
        private fun getGm(
            duktape: Duktape
        ) = duktape.get("GM", GM::class.java)

        fun recommend(context: Context): String? {
            try {
                synchronized(MUTEX) {
                    val duktape = getDukTape()
                    val gm = getGm(duktape)
                    return gm.recommend()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }
        }

        fun loadStreams(context: Context, channelId: String): String? {
            try {
                synchronized(MUTEX) {
                    val duktape = getDukTape()
                    val gm = getGm(duktape)
                    return gm.streams(channelId)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }
        }

        fun parser(context: Context, url: String): String? {
            try {
                synchronized(MUTEX) {
                    val duktape = getDukTape()
                    val gm = getGm(duktape)
                    return gm.parse(url)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }
        }

        fun release() {
            synchronized(MUTEX) {
                mDuktape?.close()
                mDuktape = null
            }
        }

        fun version(): String? {
            try {
                synchronized(MUTEX) {
                    val duktape = getDukTape()
                    val gm = getGm(duktape)
                    return gm.version()
                }

            } catch (ex: Exception) {
            }
            return null
        }
    }

}
