package com.welnolio.yilan

import android.app.Application
import android.content.Context
import android.os.Bundle

import com.quamevan.player.ad.xpandsdk.Constants
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.StringEncodeFunction
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.util.AdManager
import com.welnolio.yilan.api.YilanClient
import com.welnolio.yilan.api.model.ApiResult

import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sets the short-video module up at the app's start, and gives its two clients the common
 * arguments and the signature: every request carries access_key, timestamp and udid (and the data
 * reports uid) as query parameters, plus sign = MD5 of the parameters sorted by name, each as name
 * + value, followed by the access token.
 */
object YilanHelper {
    /** Placeholder keys of the short-video service. */
    private const val ACCESS_KEY = "YOUR_YILAN_ACCESS_KEY"
    private const val ACCESS_TOKEN = "YOUR_YILAN_ACCESS_TOKEN"
    private const val PREFS = "yilan"
    private const val KEY_UID = "uid"

    lateinit var appContext: Context
    var adId = Constants.XPAND_SDK_AD_SMALL_VIDEO
    var adIdSearchBanner = Constants.XPAND_SDK_AD_REC
    private var videoHelper: VideoHelper? = null

    /**
     * A tap on a video opens its page (h5_url) in the app's web screen; the reports go out through
     * one VideoHelper; the item ads follow the app's saved ad_sv_item setting; a user id is asked
     * for once and kept.
     */
    @JvmStatic
    fun init(app: Application) {
        appContext = app
        VideoHelper.appContext = app
        VideoHelper.videoInterface = object : VideoInterface {
            override fun open(context: Context?, url: String, title: String) {
                val bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("title", title)
                UtilBase.startActivity(context ?: app, UtilBase.getWebActivityClass(), bundle, context == null)
            }
        }
        videoHelper?.destroy()
        videoHelper = VideoHelper()
        AdManager.readAllAdInfo()
        AdFactory.enable = AdManager.isEnable(AdManager.AD_TYPE_SMALL_VIDEO)
        if (getCachedUid().isEmpty()) {
            YilanClient.videoApi().getUid().enqueue(object : Callback<ApiResult<Map<String, String>>> {
                override fun onResponse(call: Call<ApiResult<Map<String, String>>>, response: Response<ApiResult<Map<String, String>>>) {
                    response.body()?.data?.get(KEY_UID)?.let {
                        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_UID, it).apply()
                    }
                }

                override fun onFailure(call: Call<ApiResult<Map<String, String>>>, t: Throwable) {
                    LogUtil.d(t.message)
                }
            })
        }
    }

    fun getCachedUid(): String {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_UID, "") ?: ""
    }

    fun getCommonArgs(): Map<String, Any> {
        return mapOf("access_key" to ACCESS_KEY,
                "timestamp" to System.currentTimeMillis() / 1000,
                "udid" to (com.welnolio.yilan.util.UtilBase.getImeiNotReqPermission(appContext) ?: ""))
    }

    fun getDataCommonArgs(): Map<String, Any> {
        return getCommonArgs() + ("uid" to getCachedUid())
    }

    /** The request with the arguments added to its query and signed. */
    fun getSignedRequest(args: Map<String, Any>, request: Request): Request {
        val builder = request.url().newBuilder()
        args.forEach { (name, value) -> builder.setQueryParameter(name, value.toString()) }
        val url = builder.build()
        val text = url.queryParameterNames().sorted().joinToString("") { it + (url.queryParameter(it) ?: "") }
        val sign = StringEncodeFunction.MD5String(text + ACCESS_TOKEN)
        return request.newBuilder().url(url.newBuilder().setQueryParameter("sign", sign).build()).build()
    }

    fun getDataReportRequest(args: Map<String, Any>, request: Request): Request {
        return getSignedRequest(args, request)
    }
}
