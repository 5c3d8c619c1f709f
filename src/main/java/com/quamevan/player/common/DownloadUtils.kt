/*
 * Downloads a URL to a file synchronously and reports the outcome as an integer code instead of
 * throwing. The given headers and an 8-second connect and read timeout are applied to a fresh
 * OkHttp call. A successful body is written to the target file, and an optional md5 is then
 * checked against the written file.
 */
package com.quamevan.player.common

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadUtils {
    companion object {
        val CODE_NO_ERROR = 0
        val CODE_UNKNOWN_ERROR = 1
        val CODE_NULL_RESPONSE = 2
        val CODE_UNKNOWN_HOST = 3
        val CODE_IO_EXCEPTION = 5
        val CODE_CHECK_MD5_FAILED = 4


        /**
         * Returns CODE_NO_ERROR (0) on success. A response that is not successful returns its own
         * HTTP status, such as 404; it stays apart from the small codes 0 to 5 because HTTP
         * statuses start at 100. execute blocks, so callers must be off the main thread.
         */
        fun downloadFileSync(url: String, headers: Map<String, String>?, targetFile: String, md5: String?): Int {
            val okHttpClient = OkHttpClient()
            var requestBuilder = Request.Builder()
            headers?.forEach { requestBuilder = requestBuilder.addHeader(it.key, it.value) }
            requestBuilder = requestBuilder.url(url)

            val call = okHttpClient.newBuilder().apply {
                readTimeout(8, TimeUnit.SECONDS)
                connectTimeout(8, TimeUnit.SECONDS)
            }.build().newCall(requestBuilder.build())

            return try {
                val response = call.execute()
                try {
                if (response != null && response.isSuccessful && response.body() != null) {
                    FileUtils.writeStreamTo(targetFile, response.body()!!.byteStream())
                    if (TextUtil.isEmpty(md5)) {
                        if (response.isSuccessful) {
                            CODE_NO_ERROR
                        } else {
                            CODE_UNKNOWN_ERROR
                        }
                    } else {
                        // The md5 is upper-cased before the check, and a true result from
                        // fileIsExpire is reported as CODE_CHECK_MD5_FAILED.
                        if (FileFunction.fileIsExpire(targetFile, md5!!.toUpperCase())) {
                            CODE_CHECK_MD5_FAILED
                        } else {
                            CODE_NO_ERROR
                        }
                    }
                } else {
                    response?.let { response.code() }?:CODE_NULL_RESPONSE
                }
                } finally {
                    // Closing the body in finally releases the connection whether writing the file
                    // succeeded or threw.
                    response?.body()?.close()
                }
            } catch (unknownHost: UnknownHostException) {
                CODE_UNKNOWN_HOST
            } catch (ioException: IOException) {
                CODE_IO_EXCEPTION
            } catch (ex: Exception) {
                LogUtil.e(ex.message)
                CODE_IO_EXCEPTION
            }
        }
    }

}
