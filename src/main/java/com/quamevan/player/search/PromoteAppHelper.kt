/*
 * Fetches a promoted-app record from the server, adapts its deeplink and install caption to a
 * search keyword, and records an analytics event when the promotion is opened. loadPromoteInfo
 * blocks while it requests and parses the JSON, while loadPromoteInfoAsync leaves the raw string
 * to the caller's callback. formatPromoteInfo returns a new PromoteInfo and new Data object, so
 * the record passed in keeps its own deeplink and caption.
 */
package com.quamevan.player.search

import android.net.Uri
import android.util.Base64
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.api.retrofit.RetrofitClient
import com.quamevan.player.common.api.retrofit.RetrofitService
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.umeng.analytics.MobclickAgent
import retrofit2.Callback
import java.util.Locale

class PromoteAppHelper {

    companion object {
        /**
         * 加载推荐的APP
         *
         * @throws Exception
         */
        fun loadPromoteInfo(): SearchNoDataFragment.PromoteInfo?{
            var recApp: SearchNoDataFragment.PromoteInfo? = null
            val call=RetrofitClient.getApiRetInstance().create(RetrofitService::class.java).getPromoteInfo()
            // execute() blocks the calling thread until the response arrives, and network errors
            // it throws are not caught here.
            val resp=call.execute()
            val content=resp.body()
            if (resp.isSuccessful && content !=null){
                try{
                    recApp=Gson().fromJson<SearchNoDataFragment.PromoteInfo>(content,SearchNoDataFragment.PromoteInfo::class.java)
                    // A parsed record whose code is not 0 counts as a failure; this exception
                    // reaches the general catch below, which logs it and rethrows it.
                    if (recApp==null || recApp.code !=0){
                        throw Exception("获取推荐应用数据code返回不正确")
                    }
                }catch (e: JsonParseException){
                    // Malformed JSON becomes a plain Exception without being logged, because a
                    // sibling catch clause does not catch it.
                    throw Exception("获取推荐应用数据格式不正确")
                }catch (e:Exception){
                    LogUtil.e(e)
                    throw e
                }

            }
            // Stays null when the HTTP response is unsuccessful or has no body.
            return recApp
        }

        fun loadPromoteInfoAsync(callback: Callback<String>) {
            // The callback gets the unparsed body, so parsing and the code check are left to it.
            val call=RetrofitClient.getApiRetInstance().create(RetrofitService::class.java).getPromoteInfo()
            call.enqueue(callback)

        }

        /**
         * 处理搜索的apk 关键字
         */
        fun formatPromoteInfo(promote: SearchNoDataFragment.PromoteInfo, keyWords: String): SearchNoDataFragment.PromoteInfo {
            val info= SearchNoDataFragment.PromoteInfo()
            info.code=promote.code
            info.msg=promote.msg
            info.data= SearchNoDataFragment.PromoteInfo.Data(promote.data.name, promote.data.packageName, promote.data.deeplink, promote.data.url,
                    promote.data.install_caption)
            //深度链接 需要处理 url 部分是需要base64编码的，其他参数不用编码
            info.data.deeplink=String.format(Locale.getDefault(),promote.data.deeplink,keyWords)
            //如果有url地址 进行base64编码，没有url时深度链接置空
            val url=Uri.parse(info.data.deeplink).getQueryParameters("url")?.firstOrNull()
            // The keyword has already been put into the deeplink template, so url is the first
            // decoded "url" query value. Without one, the deeplink is cleared below.
            if (url!=null){
                val base64Pattern="[a-zA-Z0-9/+]*={0,2}"
                if (!url.matches(base64Pattern.toRegex())){
                    val encodeUrl = Base64.encodeToString(url.toByteArray(), Base64.NO_WRAP)
                    // Everything after the first literal "?url=" is replaced, including any later
                    // parameters. A deeplink without that exact text comes back unchanged.
                    info.data.deeplink=info.data.deeplink.replaceAfter("?url=", encodeUrl)
                }
            } else {
                info.data.deeplink=null
            }
            // The install caption template is filled with the same keyword. For example, "Install
            // %s" with "abc" becomes "Install abc".
            info.data.install_caption=String.format(Locale.getDefault(),promote.data.install_caption,keyWords)
            return info
        }

        /**
         * 统计打开了 推荐的app
         */
        fun reportPromote(){
            // Only the event name open_promote is sent, with no extra attributes.
            MobclickAgent.onEvent(UtilBase.getAppContext(), "open_promote")
        }
    }
}
