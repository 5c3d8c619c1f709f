/*
 * Asks the notice endpoint whether a notice should be shown and opens a dialog for it. The request
 * carries the database version, plugin version code, app version name, device id (IMEI, or a UUID
 * if none), distribution channel and platform. The request runs asynchronously through Retrofit.
 * Its callback parses the string body with Gson and opens NoticeDialog through the softly held
 * FragmentManager.
 */
package com.quamevan.player.utils

import android.content.Context
import android.support.v4.app.FragmentManager
import com.quamevan.player.common.KotlinBase
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.RetrofitClient
import com.quamevan.player.common.api.retrofit.RetrofitService
import com.quamevan.player.common.plugins.PluginMidWareManager
import com.quamevan.player.common.widget.NoticeDialog
import com.quamevan.player.common.widget.NoticeInfo
import com.quamevan.player.updatedb.UpdateDBManager
import com.google.gson.Gson
import java.lang.ref.SoftReference
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoticeHelper {
    companion object {
        fun checkNotice(context: Context,
                        fgSoftRef: SoftReference<FragmentManager?>,
                        tag : String) {
            // A new service proxy is created on every check from the shared Retrofit instance.
            val retrofitService = RetrofitClient.getApiRetInstance()
                .create(RetrofitService::class.java)
            retrofitService.getNoticeUrl(UpdateDBManager.getDBVersion(context),
                PluginMidWareManager.getPluginVersionCode().toString(),
                UtilBase.getVersionName(),
                (UtilBase.getImei() ?: KotlinBase.getUUID(context)) ,
                UtilBase.getChannel(context),
                "android")
                .enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        try {
                            val noticeInfo =
                                Gson().fromJson(response.body(), NoticeInfo::class.java)
                            // The dialog opens only for a parsed response whose code is 0.
                            // Malformed JSON throws inside the try and is only logged.
                            if (noticeInfo != null && noticeInfo.code == 0) {
                                val link = noticeInfo.data.noticeUrl
                                // An empty notice URL means there is nothing to show, so no dialog
                                // is opened.
                                if (link.length > 0) {
                                    NoticeDialog.open(fgSoftRef, tag, noticeInfo.data.noticeName, link)
                                }
                            }
                        } catch (ex: Exception) {
                            LogUtil.e(ex)
                        }
                    }

                    // Network failures are logged only; no retry is made and the user sees
                    // nothing.
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        LogUtil.e(t)
                    }
                })
        }
    }
}
