/*
 * Builds four shared Retrofit instances, each bound to its own base URL from RetrofitApi, and
 * wraps the report endpoints so that callers pass only a path and a map of log fields. Each report
 * helper merges the caller's fields with device info and client identity in a TreeMap and
 * serialises the map with Gson. It then signs the JSON plus the millisecond timestamp with MD5
 * over a fixed suffix and sends it through a service taken from UtilBase. The report helpers are
 * enqueued asynchronously with the caller's callback, while getRankingData and checkVersion run
 * their call on the current thread and return a value.
 */
package com.quamevan.player.common.api.retrofit

import com.quamevan.player.common.FileFunction
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.model.UpdateInfo
import com.google.gson.Gson
import java.io.IOException
import java.util.TreeMap
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class RetrofitClient {
    companion object {
        /**
         * Converter factories are consulted in the order added, so Gson is offered each type
         * before ToStringConverterFactory.
         */
        val sRetrofit: Retrofit = Retrofit.Builder()
                .baseUrl(RetrofitApi.baseServiceUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ToStringConverterFactory())
                .build()

        /**
         * Here the string converter is added first, so it gets the first chance at each body type
         * before Gson.
         */
        val tjRetrofit: Retrofit = Retrofit.Builder()
                .baseUrl(RetrofitApi.baseTjVideoUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val tiSearchRetrofit: Retrofit = Retrofit.Builder()
                .baseUrl(RetrofitApi.baseTjSearchUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val apiRetrofit: Retrofit = Retrofit.Builder()
                .baseUrl(RetrofitApi.baseApiUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        fun getTJRetInstance(): Retrofit = tjRetrofit
        fun getTJSearchRetInstance(): Retrofit = tiSearchRetrofit
        fun getSRetInstance(): Retrofit = sRetrofit
        fun getApiRetInstance(): Retrofit = apiRetrofit

        fun reportTj(path: String, logs:Map<String,Any>, callback: Callback<String>) {
            val dateTime = System.currentTimeMillis()
            val deviceInfo = UtilBase.getDeviceInfo(UtilBase.getAppContext())
            // TreeMap keeps the keys sorted, so the same content always serialises to the same
            // JSON key order before signing.
            val logMap = TreeMap<String,Any>()
            // Set before the merge, so a caller-supplied vMemo replaces this empty default.
            logMap["vMemo"] = ""
            logMap.putAll(logs)
            // Device info is merged after the caller's logs, so device values win on shared keys,
            // and the client fields below override both.
            logMap.putAll(deviceInfo)
            logMap["client_pkgname"] = UtilBase.getAppContext().packageName
            // -999 is sent when the version code is null.
            logMap["client_appcode"] = UtilBase.getVersionCode()?:-999
            logMap["client_ver"] = UtilBase.getVersionName()
            logMap["os"] = 0
            logMap["userid"] = ""
            val logString = Gson().toJson(logMap)
            // The signature covers exactly the JSON and timestamp sent in this request, so
            // logString must not change after this point.
            val sign = FileFunction.MD5String(logString+dateTime+ "YOUR_SIGN_SALT")
            LogUtil.d(logString)
            LogUtil.d(dateTime)
            LogUtil.d(sign)
            UtilBase.getTJService().report(path,RetrofitApi.tjIVersion,dateTime,sign,logString).enqueue(callback)
        }

        /**
         * Does the same merge as reportTj but adds no userid field, and it sends through the
         * search service, whose reportSearch takes sign before dateTime.
         */
        fun reportTjSearch(path: String, logs: Map<String, Any>, callback: Callback<String>) {
            val dateTime = System.currentTimeMillis()
            val deviceInfo = UtilBase.getDeviceInfo(UtilBase.getAppContext())
            val logMap = TreeMap<String,Any>()
            logMap["vMemo"] = ""
            logMap.putAll(logs)
            logMap.putAll(deviceInfo)
            logMap["client_pkgname"] = UtilBase.getAppContext().packageName
            logMap["client_appcode"] = UtilBase.getVersionCode()?:-999
            logMap["client_ver"] = UtilBase.getVersionName()
            logMap["os"] = 0
            val logString = Gson().toJson(logMap)
            val sign = FileFunction.MD5String(logString+dateTime+ "YOUR_SIGN_SALT")
            UtilBase.getTJSearchService().reportSearch(path,RetrofitApi.tjIVersion,sign,dateTime,logString).enqueue(callback)
        }

        /**
         * Sends the same signed report as reportTj but synchronously with execute(), so it blocks
         * the calling thread. Network failures surface as IOException, while a non-successful
         * response returns null.
         */
        @Throws(IOException::class)
        fun getRankingData(path: String, logs: Map<String, Any>) : String?{
            val dateTime = System.currentTimeMillis()
            val deviceInfo = UtilBase.getDeviceInfo(UtilBase.getAppContext())
            val logMap = TreeMap<String,Any>()
            logMap["vMemo"] = ""
            // Unlike reportTj, device info is merged first here, so the caller's logs override
            // device fields on shared keys.
            logMap.putAll(deviceInfo)
            logMap.putAll(logs)
            logMap["client_pkgname"] = UtilBase.getAppContext().packageName
            logMap["client_appcode"] = UtilBase.getVersionCode()?:-999
            logMap["client_ver"] = UtilBase.getVersionName()
            logMap["os"] = 0
            logMap["userid"] = ""
            val logString = Gson().toJson(logMap)
            val sign = FileFunction.MD5String(logString + dateTime + "YOUR_SIGN_SALT")
            val rsp = UtilBase.getTJService().report(path, RetrofitApi.tjIVersion, dateTime, sign, logString).execute()
            if (rsp.isSuccessful){
                return rsp.body()
            }
            return null
        }

        /**
         * 视频地址请求日志上报
         */
        fun reportReqVideourl(logs: Map<String, Any>, callback: Callback<String>) {
            val dateTime = System.currentTimeMillis()
            val deviceInfo = UtilBase.getDeviceInfo(UtilBase.getAppContext())
            val logMap = TreeMap<String,Any>()
            logMap.putAll(logs)
            logMap.putAll(deviceInfo)
            // vMemo is written after the merge, so it is always empty whatever the caller passes.
            // No client fields are added, and the report always goes to the fixed path "requrl".
            logMap["vMemo"] = ""
            val logString = Gson().toJson(logMap)
            val sign = FileFunction.MD5String(logString+dateTime+ "YOUR_SIGN_SALT")
            UtilBase.getTJService().report("requrl",RetrofitApi.tjIVersion,dateTime,sign,logString).enqueue(callback)
        }

        /**
         * Returns the server's UpdateInfo only when its appcode is strictly greater than
         * currentVersion: appcode 12 against 11 returns the info, while 11 against 11 gives null.
         * A failed response, an empty body or a logged exception also yields null.
         */
        fun checkVersion(client: String, platform: String, currentVersion: Int) : UpdateInfo?{
            try {
                val response = UtilBase.getSService().checkVideoPluginVer(client, platform).execute()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null){
                        if (body.appcode > currentVersion){
                            return body
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtil.e(e.message)
            }
            return null
        }
    }

}
