/*
 * Gives the script engine its string helpers: hashes, CRC32, Base64 and AES wrappers. Text is
 * turned into UTF-8 bytes before processing. MD5 returns lowercase hex, while the SHA helpers
 * return uppercase hex.
 */
package com.me.jpacg.jsload.utils

import android.util.Base64
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.CRC32

object Text : IText {
    override fun MD5(string: String): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(string.toByteArray())
        // The signum of 1 keeps the digest positive. toString(16) drops leading zeros, so a digest
        // that starts with byte 0x0A gives 31 characters, and the loop pads it back to 32.
        val bigInt = BigInteger(1, digest)
        var hashText = bigInt.toString(16)
        while (hashText.length < 32) {
            hashText = "0$hashText"
        }
        return hashText
    }

    override fun SHA1(string: String): String {
        return hashString("SHA-1", string)
    }

    override fun SHA256(string: String): String {
        return hashString("SHA-256", string)
    }

    override fun base64Encode(string: String): String {
        return Base64.encodeToString(string.toByteArray(), Base64.NO_WRAP)
    }

    override fun base64Decode(string: String): String {
        return String(Base64.decode(string, Base64.NO_WRAP))
    }

    override fun CRC32(string: String): String {
        val crc32 = CRC32()
        crc32.update(string.toByteArray())
        // The CRC is an unsigned 32-bit value held in a Long and returned in decimal, from 0 to
        // 4294967295.
        return crc32.value.toString()
    }

    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789ABCDEF".toCharArray()
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // The byte is sign-extended, so masking after the shift is needed. For 0xAB (-85), -85
            // shr 4 is -6, and -6 and 15 is 10, giving 'A'; -85 and 15 is 11, giving 'B'.
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }

    /**
     * The key and IV are the UTF-8 bytes of the given strings. The cipher output is Base64 without
     * line breaks.
     */
    override fun AES_encrypt(string: String, keyStr: String, ivStr: String): String {
        val b = AES.encrypt(string, keyStr.toByteArray(), ivStr.toByteArray())
        val encoded = Base64.encode(b, Base64.NO_WRAP)
        return String(encoded).trimEnd()
    }

    override fun AES_decrypt(string: String, keyStr: String, ivStr: String): String {
        // The Base64 input is decoded into a String before it goes to AES.decrypt.
        val value = String(Base64.decode(string, Base64.NO_WRAP))
        val result = AES.decrypt(value, keyStr.toByteArray(), ivStr.toByteArray())
        return String(result)
    }
}
