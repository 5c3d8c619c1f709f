/*
 * Wraps OkHttp with blocking helpers for GET, form POST, raw-string POST and redirect probing,
 * plus an asynchronous multipart upload. Each helper builds its own client, turns params into
 * query or form fields and headers into a Headers set by string conversion, then executes and
 * returns the body text. The get, post and postString clients add HttpUtilInterceptor, which
 * substitutes a browser User-Agent unless the caller set a custom one. Non-2xx responses raise
 * IOException, except in getLocation, which turns redirects off so it can read the Location
 * header.
 */
package com.quamevan.player.common.utils

import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Callback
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

object HttpUtil {
    private val TAG = "HttpUtil"
    fun getStackTraceString(tr: Throwable): String {
        return Log.getStackTraceString(tr)
    }

    /**
     * Sorting the keys makes the order stable whatever the map type; for example {b=2, a=1}
     * becomes "a=1&b=2". Keys and values are joined as they are, without URL encoding.
     */
    fun queryFromParameters(params: Map<String, Any>): String {
        return params.toSortedMap().map { "${it.key}=${it.value}" }.joinToString("&")
    }

    @Throws(IOException::class)
    fun get(url: String, params: Map<String, Any>? = null, headers: Map<String, Any>? = null): String? {
        // A url that HttpUrl.parse cannot read yields null, and the !! then throws before any
        // request is made.
        var httpUrl = HttpUrl.parse(url)!!.newBuilder()
        // addQueryParameter percent-encodes each key and value, and each value is first turned
        // into text by the string template.
        params?.entries?.forEach { (k, v) ->
            httpUrl = httpUrl.addQueryParameter(k, "$v")
        }
        val headersBuilder = Headers.Builder()
        // set replaces any earlier value under the same name, so each header name ends up carrying
        // exactly one value.
        headers?.entries?.forEach { (k, v) ->
            headersBuilder.set(k, "$v")
        }
        // As a network interceptor it runs after OkHttp has filled in its default User-Agent, so
        // it sees that default and can replace it.
        val client = OkHttpClient.Builder()
                .addNetworkInterceptor(HttpUtilInterceptor())
                .build()
        val request = Request.Builder().url(httpUrl.build()).headers(headersBuilder.build()).build()
        // isSuccessful is true only for 2xx codes; the result is null when the response has no
        // body.
        client.newCall(request).execute().apply {
            if (!isSuccessful) throw  IOException("Unexpected code $this")
            return body()?.string()
        }
    }

    fun post(url: String, params: Map<String, Any>? = null, headers: Map<String, Any>? = null): String? {
        // Builds an application/x-www-form-urlencoded body; with null or empty params the form has
        // no fields.
        val bodyBuilder = FormBody.Builder()
        params?.entries?.also {
            it.forEach { (k, v) ->
                bodyBuilder.add(k, "$v")
            }
        }
        val headersBuilder = Headers.Builder()
        headers?.entries?.forEach { (k, v) ->
            headersBuilder.set(k, "$v")
        }

        val client = OkHttpClient.Builder()
                .addNetworkInterceptor(HttpUtilInterceptor())
                .build()
        val request = Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .post(bodyBuilder.build())
                .build()
        client.newCall(request).execute().apply {
            if (!isSuccessful) throw  IOException("Unexpected code $this")
            return body()?.string()
        }
    }

    fun postString(url: String, params: String, headers: Map<String, Any>? = null): String? {
        val headersBuilder = Headers.Builder()
        headers?.entries?.forEach { (k, v) ->
            headersBuilder.set(k, "$v")
        }
        val builder = Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
        val request = builder
                .post(RequestBody.create(null, params))
                .build()
        val client = OkHttpClient.Builder()
                .addNetworkInterceptor(HttpUtilInterceptor())
                .build()
        client.newCall(request).execute().apply {
            if (!isSuccessful) throw  IOException("Unexpected code $this")
            var r: String? = null
            body()?.also {
                r = it.string()
            }
            return r
        }
    }

    /**
     * Returns (true, Location) for a 3xx response, otherwise (false, body text), or null when
     * there is no body; for example, a 302 pointing at a page gives Pair(true, that page's
     * address). There is no status check, so a 404 body comes back as (false, text).
     */
    @Throws(IOException::class)
    fun getLocation(url: String, params: Map<String, Any>? = null, headers: Map<String, Any>? = null): Pair<Boolean, String>? {
        var httpUrl = HttpUrl.parse(url)!!.newBuilder()
        params?.entries?.forEach { (k, v) ->
            httpUrl = httpUrl.addQueryParameter(k, "$v")
        }
        val headersBuilder = Headers.Builder()
        headers?.entries?.forEach { (k, v) ->
            headersBuilder.set(k, "$v")
        }
        // With redirects off, the 3xx response itself reaches the caller; no interceptor is added,
        // so OkHttp's default User-Agent goes out unless headers supply one.
        val client = OkHttpClient.Builder()
                .followRedirects(false)
                .build()
        val request = Request.Builder().url(httpUrl.build()).headers(headersBuilder.build()).build()
        // use closes the response after the Location header or the body has been read.
        client.newCall(request).execute().use {
            if (it.isRedirect) {
                return Pair<Boolean, String>(true, it.header("Location")!!)
            }
            return it.body()?.let { Pair<Boolean, String>(false, it.string()) }
        }
    }

    /**
     * Sends the file as multipart form field "file" under its own file name, with no content type.
     * The call is queued, so the function returns at once and the callback runs on OkHttp's
     * dispatcher thread. Connect and write timeouts are 30 seconds each.
     */
    fun uploadFile(url: String, filePath: String, callback: Callback) {
        val file = File(filePath)
        val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, RequestBody.create(null, file))
                .build()
        val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()
        OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
                .newCall(request).enqueue(callback)
    }

    /**
     * Keeps a User-Agent that differs from OkHttp's default; otherwise it sets the fixed
     * desktop-browser string. For example, a caller value "MyApp/1" passes through unchanged,
     * while a request with no header, which arrives carrying the default, is rewritten.
     */
    class HttpUtilInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val defaultUserAgent = Version.userAgent()
            val originalRequest = chain.request()
            if (originalRequest.header("User-Agent") != null && originalRequest.header("User-Agent") != defaultUserAgent) {
                return chain.proceed(originalRequest)
            }
            val userAgentString: String = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36"
            val requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgentString)
                    .build()
            return chain.proceed(requestWithUserAgent)
        }
    }

}
