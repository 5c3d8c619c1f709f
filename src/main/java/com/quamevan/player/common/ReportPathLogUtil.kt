/*
 * Wraps OkHttp 3 in blocking helpers for GET, form POST, raw-string POST and multipart upload,
 * plus two small query-string utilities. Each request helper builds its own OkHttpClient and runs
 * the call synchronously on the calling thread. The private builders turn optional maps into query
 * parameters, form fields or headers. Every helper except uploadFile installs HttpUtilInterceptor,
 * and getLocation turns redirect following off so it can report a redirect target instead of
 * fetching it.
 */
package com.quamevan.player.common

import android.annotation.SuppressLint
import android.util.Log

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.Version

@SuppressLint("LongLogTag")
object ReportPathLogUtil {
    private val TAG = ReportPathLogUtil::class.java.simpleName

    /**
     * Sorts entries by key, then joins key=value pairs with '&' using each value's toString,
     * unencoded. For example, {b=2, a=1} gives "a=1&b=2", and an empty map gives "".
     */
    fun queryFromParameters(params: Map<String, Any>): String {
        val realParams = params.toSortedMap()
        val paramsPh = arrayListOf<String>()
        for (it in realParams) {
            paramsPh.add("${it.key}=${it.value}")
        }
        return paramsPh.joinToString("&")
    }

    /**
     * Splits on '&', then each pair on '='. A later duplicate key overwrites an earlier one, and a
     * value containing '=' keeps only the part before it. A pair with no '=', including an empty
     * qs, makes kv[1] throw IndexOutOfBoundsException.
     */
    fun parseQs(qs: String): Map<String, String> {
        val retMap = mutableMapOf<String, String>()
        for (it in qs.split("&")) {
            val kv = it.split("=")
            retMap[kv[0]] = kv[1]
        }
        return retMap
    }

    /**
     * set() drops any earlier header of the same name, so each map key yields one header; a null
     * map gives empty Headers.
     */
    private fun getHeaders(headers: Map<String, Any>? = null): Headers {
        val headersBuilder = Headers.Builder()

        headers?.let {
            for (item in it) {
                headersBuilder.set(item.key, item.value.toString())
            }
        }
        return headersBuilder.build()
    }

    private fun getHttpUrl(url: String, params: Map<String, Any>? = null): HttpUrl {
        // HttpUrl.parse returns null for text that is not an http or https URL, so !! throws
        // NullPointerException before any request is made.
        val httpUrl = HttpUrl.parse(url)!!
        val builder = httpUrl.newBuilder()
        params?.let {
            for (item in it) {
                // Percent-encodes and appends, keeping any query already present in url.
                builder.addQueryParameter(item.key, item.value.toString())
            }
        }
        return builder.build()
    }

    /**
     * Encodes params as application/x-www-form-urlencoded fields in map iteration order; null or
     * empty params give an empty body.
     */
    private fun getFormBody(params: Map<String, Any>? = null): FormBody {
        val builder = FormBody.Builder()
        params?.let {
            for (item in it) {
                builder.add(item.key, item.value.toString())
            }
        }
        return builder.build()
    }

    fun get(url: String, params: Map<String, Any>? = null, headers: Map<String, Any>? = null): String {
        val request = Request.Builder()
                .url(getHttpUrl(url, params = params))
                .headers(getHeaders(headers))
                .build()
        // A fresh client per call shares no connection pool between calls; execute() blocks, so it
        // cannot run on the Android main thread.
        val response = OkHttpClient.Builder()
                .addNetworkInterceptor(HttpUtilInterceptor())
                .build()
                .newCall(request)
                .execute()
        // Closed here because a non-2xx Response never reaches a caller that could close it.
        if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }
        return response.body()!!.string()
    }

    /**
     * Returns (true, Location) for a redirect, otherwise (false, body text), or null when there is
     * no body.
     */
    fun getLocation(url: String, params: Map<String, Any>? = null, headers: Map<String, Any>? = null): Pair<Boolean, String>? {
        val request = Request.Builder()
                .url(getHttpUrl(url, params = params))
                .headers(getHeaders(headers))
                .build()
        val client = OkHttpClient.Builder()
                .addNetworkInterceptor(HttpUtilInterceptor())
                .followRedirects(false)
                .followSslRedirects(false)
                .build()
        client.newCall(request).execute().use {
            // isRedirect covers 300, 301, 302, 303, 307 and 308, and a missing Location throws via
            // !!. Status is not otherwise checked, so a 404 still returns (false, its body).
            if (it.isRedirect) {
                return Pair(true, it.header("Location")!!)
            } else {
                val reqUrl = it.body()?.string() ?: return null
                return Pair(false, reqUrl)
            }
        }
    }

    /**
     * Unlike get, url goes straight to Request.Builder, which throws IllegalArgumentException on
     * unparsable text.
     */
    fun post(url: String, params: Map<String, Any>? = null, headers: Map<String, Any>? = null): String {
        val request = Request.Builder()
                .url(url)
                .headers(getHeaders(headers))
                .post(getFormBody(params = params))
                .build()
        val response = OkHttpClient.Builder()
                .addNetworkInterceptor(HttpUtilInterceptor())
                .build()
                .newCall(request)
                .execute()
        if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }
        val retStr = response.body()?.string()
        LogUtil.e("POST RET: $retStr")
        // A missing body becomes the literal "NONE REP", so this never returns null.
        return retStr ?: "NONE REP"
    }

    fun postString(url: String, params: String, headers: Map<String, Any>? = null): String? {
        val request = Request.Builder()
                .url(url)
                .headers(getHeaders(headers))
                .post(RequestBody.create(null, params))
                .build()
        val response = OkHttpClient.Builder()
                .addNetworkInterceptor(HttpUtilInterceptor())
                .build()
                .newCall(request)
                .execute()
        if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }
        return response.body()?.string()
    }

    /**
     * Posts the file as one multipart part named "file". The file is read while the request is
     * written, so a missing file surfaces as an IOException from execute().
     */
    fun uploadFile(url: String, filePath: String, headers: Map<String, Any>? = null): String? {
        val file = File(filePath)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, RequestBody.create(null, file))
                .build()
        val request = Request.Builder()
                .url(url)
                .headers(getHeaders(headers))
                .post(body)
                .build()
        // Sets 30-second connect and write timeouts. It has no HttpUtilInterceptor, so OkHttp's
        // default User-Agent is sent.
        val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
        client.newCall(request).execute().use {
            // Thrown inside use, so the response is still closed.
            if (!it.isSuccessful) throw IOException("Unexpected code $it")
            return it.body()?.string()
        }
    }

    fun getStackTraceString(tr: Throwable): String {
        // Android returns an empty string here for a null throwable and for an
        // UnknownHostException chain.
        return Log.getStackTraceString(tr)
    }

    /**
     * 请求未自定义 User-Agent 时，替换为桌面浏览器的 UA
     */
    class HttpUtilInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val ua = originalRequest.header("User-Agent")
            // As a network interceptor this runs after OkHttp has filled in its default
            // User-Agent. A value equal to Version.userAgent() therefore means the caller set
            // none, so it is replaced, and any other value passes through.
            if (null != ua && ua != Version.userAgent()) {
                return chain.proceed(originalRequest)
            }

            val requestWithUserAgent = originalRequest
                    .newBuilder()
                    .header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36")
                    .build()
            // header() replaces the existing value, so exactly one User-Agent is sent.
            return chain.proceed(requestWithUserAgent)
        }
    }
}
