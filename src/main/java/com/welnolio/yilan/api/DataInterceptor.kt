/*
 * Same flow as ApiInterceptor, but for the data client: takes YilanHelper's data common arguments
 * and forwards the request that getDataReportRequest builds from them.
 */
package com.welnolio.yilan.api

import com.welnolio.yilan.YilanHelper
import okhttp3.Interceptor
import okhttp3.Response

class DataInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        //公共参数
        val args = YilanHelper.getDataCommonArgs()
        //增加签名等信息
        val request = chain.request()

        val signedRequest = YilanHelper.getDataReportRequest(args, request)

        return chain.proceed(signedRequest)
    }

}
