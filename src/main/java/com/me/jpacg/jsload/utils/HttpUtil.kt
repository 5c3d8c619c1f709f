/*
 * Turns a JSON description of a request into a blocking OkHttp GET or form POST, and packs the
 * reply into a JSON string: content type, length, final URL, status, headers, and the body as text
 * or Base64. Exceptions from that path come back as an "error" object instead of being thrown. The
 * map-based helpers make the same kinds of calls directly; they return body text and throw
 * IOException on a non-2xx status. Each call builds its own OkHttpClient, so no client state is
 * shared between calls. Most clients carry HttpUtilInterceptor, which gives a request a browser
 * User-Agent unless it already has its own.
 */
package com.me.jpacg.jsload.utils

import android.util.Base64
import android.util.Log

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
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

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields, so every method builds its own client and request from its arguments alone.
 */
object HttpUtil:IHttp{

    /**
     * Reads "method", "url", "header", "body" and "responseType" from data to shape the call. It
     * returns {"response":…,"data":…} on success, {"error":…} on an exception, "{}" for a method
     * other than POST or GET, or "" when the response has no body.
     */
    override fun request(data:String):String{
        var ret=""
        var client:OkHttpClient?
        var request:Request?
        var call:Call?
        var resp:Response?=null
        // JSONObject(data) runs before the try block, so malformed input throws JSONException to
        // the caller rather than becoming an error object.
        var data_obj=JSONObject(data)
        var method=data_obj.optString("method")
        var url=data_obj.optString("url")
        var header=data_obj.optJSONObject("header")
        var body=data_obj.opt("body")
        var responseType=data_obj.optString("responseType")
        var timeout=data_obj.optInt("timeout")
        var form=data_obj.opt("form")
        var files=data_obj.opt("files")
        var proxy=data_obj.opt("proxy")
        var progress=data_obj.opt("progress")
        var showsProgress=data_obj.opt("showsProgress")
        var message=data_obj.opt("message")
        //构建请求头
        var header_builder=Headers.Builder()
        // Headers.Builder.set replaces any earlier value under the same name, so each key of the
        // header object yields exactly one header.
        if(header!=null){
            var keys=header.keys()
            while(keys?.hasNext()!==null &&keys?.hasNext()!!){
                var key=keys.next()
                header_builder.set(key,header.optString(key))
            }
        }
        var header_obj=header_builder.build()

        try {
            when (method) {
                "POST" -> {
                    val builder = Request.Builder().url(url)
                    val formBuilder = FormBody.Builder()//创建表单请求体
                    // The body must be a JSONObject here; a missing or non-object body makes the
                    // cast throw, and the catch below turns that into an error result. Each value
                    // is sent as its optString text form.
                    var keys = (body as JSONObject).keys()
                    while (keys.hasNext()) {
                        var key = keys.next()
                        formBuilder.add(key, body.optString(key))
                    }
                    val formbody = formBuilder.build()
                    builder.headers(header_obj).post(formbody)
                    // As a network interceptor it sees the request after OkHttp has added its
                    // default User-Agent, which is why HttpUtilInterceptor compares against that
                    // default.
                    client = OkHttpClient.Builder().addNetworkInterceptor(HttpUtilInterceptor()).build()
                    request = builder.build()
                    call = client.newCall(request)
                    resp = call.execute()//发送请求
                }
                "GET" -> {
                    //创建request
                    //创建请求url
                    val httpUrl = HttpUrl.parse(url)!!
                    //为get请求添加查询参数
                    val urlBuilder = httpUrl.newBuilder()
                    if (body != null) {
                        var keys = (body as JSONObject).keys()
                        while (keys.hasNext()) {
                            var key = keys.next()
                            urlBuilder.addQueryParameter(key, body.optString(key))
                        }
                    }
                    val builder = Request.Builder().url(urlBuilder.build()).headers(header_obj).build()
                    call =OkHttpClient.Builder().addNetworkInterceptor(HttpUtilInterceptor()).build().newCall(builder)
                    resp = call.execute()//发送请求
                }
            }
        }catch (e:Exception){
            // The full stack trace goes into localizedDescription and the bare exception message
            // into localizedFailureReason, wrapped as {"error":{...}}.
            Log.d("=============","Exception")
            e.printStackTrace()
            var result= JSONObject()
            result.put("domain","")
            result.put("code",0)
            result.put("userInfo","{}")
            var msg=Log.getStackTraceString(e)
            result.put("localizedDescription",msg)
            result.put("localizedFailureReason",e.message)
            result.put("localizedRecoverySuggestion","Network")
            var res=JSONObject()
            res.put("error",result).toString()
            return res.toString()
        }
        // resp stays null only when method is neither "POST" nor "GET", since both branches either
        // assign it or throw.
        if(resp==null){
            return "{}"
        }else {
            var result = JSONObject()
            // Splits Content-Type on ';', so "text/html; charset=UTF-8" gives MIMEType "text/html"
            // and textEncodingName "UTF-8". With one part the encoding is "". With three or more
            // parts, or a second part that is not a charset, no textEncodingName key is written.
            var contentType = resp?.header("content-type", null)
            if (contentType != null) {
                var split = contentType.split(";")
                result.put("MIMEType", split[0].trim())
                if (split.size == 1) {
                    result.put("textEncodingName", "")
                } else if (split.size == 2) {
                    var s = split[1].trim()
                    var charsetPrefix = "charset="
                    if(s.startsWith(charsetPrefix, true)){
                        s=s.substring(charsetPrefix.length)
                        result.put("textEncodingName",s)
                    }
                }
            }
            // Content-Length is passed through as the raw header string, or "" when absent; it is
            // never parsed to a number.
            var contentLength = resp?.header("content-length", null)
            if (contentLength != null) {
                result.put("expectedContentLength", contentLength)
            } else {
                result.put("expectedContentLength", "")
            }
            // This is the URL of the final request, so after OkHttp follows redirects it can
            // differ from the input url.
            result.put("url", resp.request()?.url())
            result.put("suggestedFilename", "")
            result.put("statusCode", resp.code())
            // toMultimap lowercases header names. A name with one value maps to a string, while a
            // repeated name, such as two Set-Cookie lines, maps to a JSONArray of all its values.
            var headers = resp.headers().toMultimap()
            var headers_obj = JSONObject()
            for ((k, v) in headers) {
                if(v.size>0) {
                    if (v.size == 1) {
                        headers_obj.put(k, v[0])
                    } else {
                        var arr = JSONArray()
                        v.forEach {
                            arr.put(it)
                        }
                        headers_obj.put(k, arr)
                    }
                }
            }
            result.put("headers", headers_obj)
            var data = JSONObject().put("response", result)
            // "blob" returns the raw bytes as Base64 without line breaks, and any other
            // responseType decodes the body as text. Both reads consume and close the body. A null
            // body makes the whole method return "" instead of JSON.
            if (responseType == "blob") {
                var bytes = resp.body()?.bytes() ?: return ""
                var base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                data.put("data", base64)
            } else {
                var readString = resp.body()?.string() ?: return ""
                data.put("data", readString)
            }
            ret=data.toString()
        }
        return ret
    }

    /**
     * Logs the string form of data at debug level under a fixed tag.
     */
    override fun print(data:Any){
        Log.d("-----------------------",data.toString());
    }
    fun getStackTraceString(tr:Throwable):String{
        return Log.getStackTraceString(tr)
    }

    /**
     * Joins key=value pairs with '&' in ascending key order without URL-encoding, e.g. {b=2, a=1}
     * gives "a=1&b=2".
     */
    fun queryFromParameters(params:Map<String,Any>):String{
        return params.toSortedMap().map{"${it.key}=${it.value}"}.joinToString("&")
    }
    /**
     * Same join, but in the map's own iteration order.
     */
    fun queryFromParametersNoSort(params:Map<String,Any>):String{
        return params.map{"${it.key}=${it.value}"}.joinToString("&")
    }
    /**
     * Splits each '&' piece at its first '=' only, so "a=b=c" gives a → "b=c". A piece without '='
     * maps to "", a repeated key keeps its last value, and nothing is URL-decoded. An empty qs
     * yields the single entry "" → "".
     */
    fun parseQs(qs:String):Map<String,String>{
        var retp= mutableMapOf<String,String>()
        for (s in qs.split("&")){
            var d= s.split("=", limit = 2)
            retp[d[0]]=d.getOrElse(1){""}
        }
        return retp
    }
    /**
     * Values are sent as toString(), and a later key equal to an earlier one replaces it; null
     * gives an empty header set.
     */
    private fun getHeaders(headers: Map<String, Any>? = null): Headers {
        var header_builder = Headers.Builder()
        if (headers != null) {
            for ((k, v) in headers) {
                header_builder.set(k, v.toString())
            }
        }
        return header_builder.build()
    }

    /**
     * addQueryParameter percent-encodes names and values; an unparsable url makes the !! throw
     * NullPointerException.
     */
    private fun getHttpUrl(url: String, params: Map<String, Any>? = null): HttpUrl {
        //为get请求添加查询参数
        val httpUrl = HttpUrl.parse(url)!!
        val urlBuilder = httpUrl.newBuilder()
        if (params != null) {
            for ((k, v) in params) {
                urlBuilder.addQueryParameter(k, v.toString())
            }
        }
        return urlBuilder.build()
    }

    /**
     * Builds an application/x-www-form-urlencoded body; null params gives an empty form.
     */
    private fun getFormBody(params: Map<String, Any>? = null): FormBody {
        val formBodyBuilder = FormBody.Builder()
        if (params != null) {
            for ((k, v) in params) {
                formBodyBuilder.add(k, v.toString())
            }
        }
        return formBodyBuilder.build()
    }

    /**
     * Blocks until the response arrives. It returns the body text, or null only when there is no
     * body.
     */
    fun get(
        url: String,
        params: Map<String, Any>? = null,
        headers: Map<String, Any>? = null
    ): String? {
        //2.创建一个Request
        val request = Request.Builder().url(getHttpUrl(url, params)).headers(getHeaders(headers)).build()
        //3.创建一个call对象,参数就是Request请求对象
        val call = OkHttpClient.Builder().addNetworkInterceptor(HttpUtilInterceptor()).build().newCall(request)
        //4.同步执行请求
        val response = call.execute()
        // A non-2xx status closes the response before throwing, so the connection is released
        // without reading the body.
        if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }
        return response.body()?.string()
    }

    /**
     * Redirect following is turned off, so a 3xx comes back as is. It returns (true, Location) for
     * a redirect, (false, body text) otherwise, or null when there is no body; use closes the
     * response on every path.
     */
    fun getLocation(
        url: String,
        params: Map<String, Any>? = null,
        headers: Map<String, Any>? = null
    ): Pair<Boolean, String>? {
        //2.创建一个Request
        val request = Request.Builder().url(getHttpUrl(url, params)).headers(getHeaders(headers)).build()
        //3.创建一个call对象,参数就是Request请求对象
        val call =OkHttpClient.Builder().addNetworkInterceptor(HttpUtilInterceptor()).followRedirects(false)
            .followSslRedirects(false).build().newCall(request)
        //4.同步执行请求
        return call.execute().use { response ->
            if (response.isRedirect) {
                // isRedirect covers 300–303, 307 and 308; such a response without a Location
                // header makes the !! throw.
                val location = response.header("Location")!!
                Pair(true, location)
            } else {
                response.body()?.let {
                    val body = it.string()
                    Pair(false, body)
                }
            }
        }
    }

    /**
     * Posts params as a form body with the same status handling as get.
     */
    fun post(
        url: String,
        params: Map<String, Any>? = null,
        headers: Map<String, Any>? = null
    ): String? {
        //2.创建一个Request
        val request = Request.Builder().url(url).headers(getHeaders(headers)).post(getFormBody(params)).build()
        //3.创建一个call对象,参数就是Request请求对象
        val call = OkHttpClient.Builder().addNetworkInterceptor(HttpUtilInterceptor()).build().newCall(request)
        //4.同步执行请求
        val response = call.execute()
        if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }
        return response.body()?.string()
    }

    /**
     * Sends params as the raw body. With a null media type OkHttp encodes it as UTF-8 and derives
     * no Content-Type from it, so any type must come through headers.
     */
    fun postString(
        url: String,
        params: String,
        headers: Map<String, Any>? = null
    ): String? {
        //2.创建一个Request
        val request = Request.Builder().url(url).headers(getHeaders(headers))
            .post(RequestBody.create(null, params)).build()
        //3.创建一个call对象,参数就是Request请求对象
        val call = OkHttpClient.Builder().addNetworkInterceptor(HttpUtilInterceptor()).build().newCall(request)
        //4.同步执行请求
        val response = call.execute()
        if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }
        return response.body()?.string()
    }

    /**
     * Sends the file as one multipart/form-data part named "file" with its own file name. Connect
     * and write time out after 30 seconds.
     */
    fun uploadFile(url: String, filePath: String, headers: Map<String, Any>? = null): String? {
        val file = File(filePath)
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(null, file)).build()
        val request = Request.Builder().url(url).headers(getHeaders(headers)).post(requestBody).build()
        // This client has no HttpUtilInterceptor, so OkHttp's default User-Agent goes out unless
        // headers sets one.
        val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).build()
        return client.newCall(request).execute().use {
            // The throw happens inside use, so the response is still closed.
            if (!it.isSuccessful) throw IOException("Unexpected code $it")
            it.body()?.string()
        }
    }
    /**
     * Leaves a request unchanged when it carries a User-Agent other than OkHttp's default. A
     * missing User-Agent, or the default one, is replaced with a fixed desktop Chrome string.
     */
    class HttpUtilInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val origin_ua = request.header("User-Agent")
            if (origin_ua!=null&& origin_ua != Version.userAgent()){
                return chain.proceed(request)
            }else{
                val newRequest = request.newBuilder()
                    .header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36")
                    .build()
                return chain.proceed(newRequest)
            }
        }
    }
}
