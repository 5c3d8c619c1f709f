package com.me.jpacg.videoproxy

import android.util.Base64

/**
 * The segments' cipher: each byte is XORed with the key stream. The playlist's
 * #EXT-SECRET-KEY tag holds the key (Base64) and #EXT-SECRET-KEY-INDEX the key byte that the
 * stream starts at; byte n of a segment is XORed with key[(index + n) % key.size].
 */
object BCrypto {
    fun decodeKey(secretKey: String, index: Int): ByteArray {
        val key = Base64.decode(secretKey, Base64.DEFAULT)
        return ByteArray(key.size) { key[(index + it) % key.size] }
    }

    /**
     * Decodes len bytes of buf in place; offset is the position of buf[0] in the segment. A null
     * key leaves buf as it is.
     */
    fun decodeVideoBuf(buf: ByteArray, len: Int, keyBytes: ByteArray?, offset: Int) {
        keyBytes ?: return
        for (i in 0 until len) {
            buf[i] = (buf[i].toInt() xor keyBytes[(offset + i) % keyBytes.size].toInt()).toByte()
        }
    }
}
