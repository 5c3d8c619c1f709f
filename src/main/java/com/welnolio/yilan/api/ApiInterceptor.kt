/*
 * Adds common parameters to each call on the video API client: it fetches them from YilanHelper
 * and then forwards the request that YilanHelper builds from them and the original request.
 */
package com.welnolio.yilan.api

import com.welnolio.yilan.YilanHelper
import okhttp3.Interceptor
import okhttp3.Response

class ApiInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        //公共参数
        val args: Map<String, Any> = YilanHelper.getCommonArgs()
        //增加签名等信息
        val request = chain.request()

        val signedRequest = YilanHelper.getSignedRequest(args, request)

        return chain.proceed(signedRequest)
    }

}
