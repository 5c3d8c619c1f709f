/*
 * Runs a local HTTP proxy that answers each socket request by fetching a resource relative to the
 * URL held in `play`. A request for the playlist path fetches the remote playlist and records its
 * secret-key tags in the shared companion fields. It then returns the playlist text. Any other
 * path is resolved against `play` and streamed back through `BCrypto.decodeVideoBuf` using the
 * `keyBytes` stored by the last playlist request. Segment decoding therefore depends on the
 * playlist having been requested first.
 */
package com.me.jpacg.videoproxy

import android.text.TextUtils
import android.util.Log
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.StringReader
import java.net.Socket
import java.net.URL

class VideoProxyServer(port: Int, proxyListener: PlayProxyManager.ProxyListener) :
    SimpleWebServer(port, proxyListener) {
    /**
     * These fields live in the companion, so every server instance and every request shares them.
     * Each playlist request overwrites the key fields, and each segment request reads them.
     */
    companion object {
        const val TAG = "VideoProxyServer"
        var play = ""
        var secretKey = ""
        var secretKeyIndex = ""
        var keyBytes: ByteArray? = null
    }

    fun setPlayUrl(url: String) {
        play = url
    }

    override fun handle(socket: Socket?) {
        socket ?: return
        // `GetRequest` supplies the `uri`, `partial` and `rangeOffset` values used for routing and
        // for range handling below.
        val request = GetRequest.read(socket.getInputStream())
        Log.d(TAG, "handle: ${request.uri}")
        val reqHeaders = mutableMapOf<String, Any?>()
        reqHeaders.remove("host")
        reqHeaders.remove("Host")

        when (request.uri) {
            "/hello/index.m3u8" -> run {
                try {
                    // The fields are cleared before each fetch, so a playlist with no key tags
                    // leaves `keyBytes` null for the segment requests that follow.
                    secretKey = ""
                    secretKeyIndex = ""
                    keyBytes = null
                    val resp = OkHttpClient.Builder()
                        .build().newCall(
                        Request.Builder()
                            .url(play.getHttpUrl())
                            .headers(reqHeaders.getHeaders())
                            .build()
                    ).execute().also {
                        if (!it.isSuccessful) { it.close(); throw IOException("Unexpected code $it") }
                    }
                    var m3u8 = resp.body()?.string() ?: return
                    resp.body()?.close()
                    //#EXT-SECRET-KEY-INDEX:<index>
                    //#EXT-SECRET-KEY:<key>
                    StringBuilder().let { sb ->
                        StringReader(m3u8).let { reader ->
                            reader.forEachLine {
                                // The check for `#EXT-SECRET-KEY:` cannot match an INDEX line,
                                // because that tag continues with "-INDEX". Repeated tags
                                // overwrite the field, so the last one wins. `substring` assumes
                                // the tag starts the line.
                                if (it.contains("#EXT-SECRET-KEY-INDEX:")) {
                                    secretKeyIndex = it.substring("#EXT-SECRET-KEY-INDEX:".length)
                                }
                                if (it.contains("#EXT-SECRET-KEY:")) {
                                    secretKey = it.substring("#EXT-SECRET-KEY:".length)
                                }
                                // Every line is re-appended with "\n", so the text sent back is
                                // the fetched playlist with normalized line endings.
                                sb.append("$it\n")
                            }
                            reader.close()
                        }
                        if (secretKey != "") {
                            // A missing or non-numeric index makes `toInt` throw. The outer catch
                            // then logs it and no response is written.
                            keyBytes = BCrypto.decodeKey(secretKey, secretKeyIndex.toInt())
                        }

                        m3u8 = sb.toString()
                    }
                    val ou: OutputStream = BufferedOutputStream(socket.getOutputStream())
                    // Content-Length is measured on the same byte conversion that is written next,
                    // so the header matches the body.
                    ou.write(
                        newResponseHeaders(
                            request,
                            "application/vnd.apple.mpegurl",
                            m3u8.toByteArray().size.toLong()
                        ).toByteArray()
                    )
                    ou.write(m3u8.toByteArray())
                    ou.flush()
                    ou.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                try {
                    // "/hello/seg.ts" becomes "seg.ts", and other paths keep their leading slash.
                    // `URL(base, relative)` then resolves the result against the playlist URL's
                    // directory or host root.
                    val uri = if (request.uri.contains("hello")) {
                        request.uri.substring("/hello/".length)
                    } else request.uri
                    val url = URL(play).run { URL(this, uri).toString() }
                    val resp = OkHttpClient.Builder()
                        .build().newCall(
                        Request.Builder().url(url.getHttpUrl())
                            .headers(reqHeaders.getHeaders())
                            .build()
                    ).execute().also {
                        if (!it.isSuccessful) { it.close(); throw IOException("Unexpected code $it") }
                    }
                    val body = resp.body() ?: return
                    val len = body.contentLength()
                    val contentType = body.contentType()?.toString()
                    val ins = body.byteStream()

                    try {
                        val rh = newResponseHeaders(request, contentType, len)
                        val ou: OutputStream = BufferedOutputStream(socket.getOutputStream())
                        ou.write(rh.encodeToByteArray())
                        val buf = ByteArray(8*1024)
                        var streamed = 0
                        // `len` is -1 when the upstream length is unknown, and then the loop runs
                        // until EOF.
                        while (len < 0 || streamed < len) {
                            val count = ins.read(buf)
                            if (count == -1) break
                            // streamed is the number of bytes already streamed before this chunk, so
                            // it is the offset of buf[0] within the body.
                            BCrypto.decodeVideoBuf(buf, count, keyBytes, streamed)
                            // Bytes before `rangeOffset` are decoded but not sent. For example,
                            // with offset 10000 and 8192-byte reads, the first chunk gets start
                            // 8192 and writes nothing. The second gets start 1808 and writes 6384
                            // bytes.
                            val start = if (!request.partial || request.rangeOffset <= streamed) 0
                                else if (request.rangeOffset >= streamed + count) count
                                else (request.rangeOffset - streamed).toInt()
                            // This must follow the `start` computation, which needs the pre-chunk
                            // offset.
                            streamed += count
                            ou.write(buf, start, count - start)
                            ou.flush()
                        }
                        ou.close()

                    } catch (e: Exception) {
                        e.printStackTrace()

                    } finally {
                        ins.close()
                        body.close()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Values are stringified, so a null value is sent as "null".
     */
    private fun Map<String, Any?>?.getHeaders() =
        Headers.Builder().let { headerBuilder ->
            this?.forEach { headerBuilder[it.key] = "${it.value}" }
            headerBuilder.build()
        }

    /**
     * `HttpUrl.parse` returns null for an unparsable URL. The `!!` then throws, and the catch in
     * `handle` absorbs it.
     */
    private fun String.getHttpUrl(args: Map<String, Any?>? = null) = HttpUrl.parse(this)!!
        .newBuilder().let { builder ->
            args?.forEach {
                builder.addQueryParameter(it.key, "${it.value}")
            }
            builder.build()
        }

    /**
     * Builds the status line and headers, ending with a blank line. For example, length 5000 with
     * a partial request at offset 1000 gives status 206, Content-Length 4000 and Content-Range
     * "bytes 1000-4999/5000".
     */
    private fun newResponseHeaders(request: GetRequest, mime: String?, length: Long): String {
        val hasMime = !TextUtils.isEmpty(mime)
        val hasLength = length >= 0
        val bodyLength = if (request.partial) length - request.rangeOffset else length
        val addRange = hasLength && request.partial

        return "${if (request.partial) "HTTP/1.1 206 PARTIAL CONTENT\n" else "HTTP/1.1 200 OK\n"}" +
                "Accept-Ranges: bytes\n" +
                "${if (hasLength) String.format("Content-Length: %d\n", bodyLength) else ""}" +
                "${if (addRange) String.format("Content-Range: bytes %d-%d/%d\n", request.rangeOffset, length - 1, length) else ""}" +
                "${if (hasMime) String.format("Content-Type: %s\n", mime) else ""}" +
                "\n"
    }
}
