package com.me.jpacg.videoproxy

import java.io.IOException
import java.io.InputStream

/**
 * The request line and the Range header of one HTTP GET: uri is the path asked for, partial is
 * true for "Range: bytes=N-", rangeOffset is N.
 */
class GetRequest(val uri: String, val partial: Boolean, val rangeOffset: Long) {
    companion object {
        fun read(input: InputStream): GetRequest {
            val lines = mutableListOf<String>()
            while (true) {
                val line = readLine(input) ?: break
                if (line.isEmpty()) break
                lines.add(line)
            }
            val requestLine = lines.firstOrNull()?.split(" ") ?: throw IOException("no request")
            val range = lines.drop(1)
                    .firstOrNull { it.startsWith("range:", true) }
                    ?.let { Regex("bytes=(\\d+)-").find(it)?.groupValues?.get(1)?.toLong() }
            return GetRequest(requestLine[1].substringBefore('?'), range != null, range ?: 0)
        }

        private fun readLine(input: InputStream): String? {
            val sb = StringBuilder()
            while (true) {
                val c = input.read()
                if (c == -1) return if (sb.isEmpty()) null else sb.toString()
                if (c == '\n'.toInt()) return sb.toString().trimEnd('\r')
                sb.append(c.toChar())
            }
        }
    }
}
