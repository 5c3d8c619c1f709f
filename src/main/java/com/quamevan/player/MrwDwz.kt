package com.quamevan.player

import android.util.Base64

import com.quamevan.player.common.KotlinBase
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.utils.SettingAttributeUtil

import java.io.IOException
import java.nio.charset.Charset
import java.util.TreeMap

import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

const val req_key = "YOUR_API_KEY"
const val req_url = "http://mrw.so/api.php"


class MrwDwz {
    companion object {
        fun createShortUrl(callback: Callback) {
            OkHttpClient.Builder().addInterceptor(DwzParamsInterceptor()).build()
                    .newCall(Request.Builder().url(req_url).build()).enqueue(callback)
        }
    }


    class DwzParamsInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val req = chain.request()
            val params = hashMapOf<String, String?>()
            System.nanoTime()
            KotlinBase.getDeviceOnceUUID()
            val deviceInfo = String.format("%s_%s_%s", UtilBase.getPackageName(), SettingAttributeUtil.getIpStr(),
                    UtilBase.getImei())
            val base64 = Base64.encodeToString(deviceInfo.toByteArray(), Base64.NO_WRAP)
            val searchUrl = "http://www.sina.com/search/$base64"
            params["url"] = String(searchUrl.toByteArray(), Charset.forName("UTF-8")).trim()
            params["format"] = "json"
            params["key"] = req_key
            return chain.proceed(createParameterRequest(params, req))
        }

        private fun createParameterRequest(parames: HashMap<String, String?>?, originalRequest: Request): Request {
            var orig = originalRequest
            if (orig.method() == "GET") {
                val url = orig.url()
                val builder = url.newBuilder()
                val sortParames = TreeMap<String?, String?>()
                for (parmName in url.queryParameterNames()!!.sorted().distinct())
                    sortParames[parmName] = url.queryParameter(parmName)
                sortParames.putAll(parames!!)
                for (entry in sortParames)
                    builder.setQueryParameter(entry.key, entry.value ?: "")// 设置参数
                orig = orig.newBuilder().url(builder.build()).build()// 生成新request
            }
            return orig
        }
    }

    data class UrlResponse(var url: String, var err: String?)
}
