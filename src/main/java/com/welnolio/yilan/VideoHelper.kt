/*
 * Turns reports published on a shared subject into YilanClient requests run on the io scheduler.
 * Each new instance subscribes one pipeline per action. Show reports are deduplicated, batched in
 * fives and grouped by referring page. Play and interaction reports are sent one at a time. The
 * companion state is shared by all instances, and destroy completes the subject; the next instance
 * then replaces the completed subject before subscribing.
 */
package com.welnolio.yilan

import android.content.Context

import com.quamevan.player.common.LogUtil
import com.welnolio.yilan.api.YilanClient

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoHelper {

    companion object {

        const val ACT_BASE = 0
        //items shown
        const val ACT_SHOW = 1
        //video played
        const val ACT_PLAY = 2
        //video interaction event
        const val ACT_INTERACT = 3
        //ad
        const val ACT_AD = 4
        const val ACT_SKIP = 5

        /**
         * Kept as a var so it can be replaced after completion, so publishers should read the
         * current value each time, because a reference taken before destroy stays completed.
         */
        var dataSubject = PublishSubject.create<DataReport>()

        var videoInterface: VideoInterface? = null

        var appContext: Context? = null

    }

    private var showDisposable: Disposable? = null

    init {
        // A completed PublishSubject never emits again, so later subscribers would receive nothing
        // without this replacement.
        if (dataSubject.hasComplete()) {
            dataSubject = PublishSubject.create<DataReport>()
        }

        showDisposable = dataSubject
            .filter { it.action == ACT_SHOW }
            .observeOn(Schedulers.io())
            .distinct()
            .buffer(5)
            .subscribe { reports: List<DataReport> ->
                val map = linkedMapOf<String, MutableList<DataReport>>()
                reports.forEach {
                    // A missing referpage becomes the key "null". For example, ids 1, 2, 3 under
                    // "home" and ids 4, 5 under "search" lead to two calls, ("1,2,3", "home") and
                    // ("4,5", "search").
                    val path = it.data["referpage"].toString()
                    val temp = map[path] ?: arrayListOf()
                    map[path] = temp
                    map[path]?.add(it)
                }

                map.forEach { entry ->
                    val infoid =
                        entry.value.ifEmpty { return@forEach }.joinToString(separator = ",", postfix = ",") {
                            // A missing videoid becomes the text "null" in the list.
                            it.data["videoid"]?.toString().toString()
                        }.removeSuffix(",")
                    if (infoid.isNotEmpty()) {
                        YilanClient.data()
                            .videoShowed(infoid, entry.key)
                            .enqueue(object : Callback<Any> {
                                override fun onFailure(call: Call<Any>, t: Throwable) {
                                    // Failures are only logged, and the batch is not resent.
                                    LogUtil.d(t.message)
                                }

                                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                                }
                            })
                    }
                }
            }

        dataSubject
            .filter { it.action == ACT_PLAY }
            .observeOn(Schedulers.io())
            .subscribe { report ->
                val videoid = report.data["videoid"]?.toString() ?: return@subscribe
                val referpage = report.data["referpage"]?.toString() ?: return@subscribe
                val referec_logid = report.data["logid"]?.toString() ?: return@subscribe
                val taskid = report.data["taskid"]?.toString() ?: return@subscribe
                YilanClient.data()
                    .videoPlay(videoid, referpage, referec_logid, taskid)
                    .enqueue(object : Callback<Any> {
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            LogUtil.d(t.message)
                        }

                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        }
                    })

            }

        dataSubject
            .filter { it.action == ACT_INTERACT }
            .observeOn(Schedulers.io())
            .subscribe { report ->
                val videoid = report.data["videoid"]?.toString() ?: return@subscribe
                val event = report.data["event"]?.toString() ?: return@subscribe
                YilanClient.data()
                    .videoPlay(videoid, event)
                    .enqueue(object : Callback<Any> {
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            LogUtil.d(t.message)
                        }

                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        }
                    })
            }
    }

    /**
     * Completes the shared subject, which ends the pipelines of every instance subscribed to it,
     * since they all share it.
     */
    fun destroy() {
        dataSubject.onComplete()
    }

    /**
     * Both fields take part in equality, which the distinct step of the show pipeline uses.
     */
    data class DataReport(
        var action: Int,
        var data: Map<String, Any>
    )
}
