/*
 * Reports a search keyword to the server from an IO-scheduler thread. An Observable emits the
 * search path once, and the consumer sends a map whose "content" is the keyword. The caller's
 * callback is used, or a default one that only logs. Errors raised inside the stream are logged by
 * the second consumer. The returned subscription is not kept, so the report cannot be cancelled.
 */
package com.quamevan.player.search

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.api.retrofit.RetrofitApi
import com.quamevan.player.common.api.retrofit.RetrofitClient
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchReportUtil {

    companion object {
        /**
         * 上报搜索
         * @param keyStr 搜索内容
         * @param callback 回调，为空时使用默认回调
         */
        fun reportSearch(keyStr: String, callback: Callback<String>?) {

            // observeOn moves the consumer, and so the request setup, off the calling thread.
            Observable.just(RetrofitApi.path_search_req)
                    .observeOn(Schedulers.io())
                    .subscribe(Consumer { s: String ->
                        val input = mapOf("content" to keyStr)
                        RetrofitClient.reportTjSearch(s, input, callback ?: object : Callback<String> {
                            override fun onFailure(call: Call<String>, t: Throwable) {
                                LogUtil.e(t.message)
                            }

                            override fun onResponse(call: Call<String>, response: Response<String>) {
                                LogUtil.d(response.body())
                                // The String?.equals extension returns false for a null body, so
                                // only an exact "OK" logs success.
                                if (response.body().equals("OK")) {
                                    LogUtil.d("上报搜索词成功")
                                }
                            }
                        })
                    }, Consumer { e: Throwable ->
                        LogUtil.e("上报搜索词出错--" + e.message)
                    })
        }
    }
}
