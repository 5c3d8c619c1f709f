/*
 * Encrypts and decrypts with AES in CBC mode without cipher padding, so encrypt first zero-pads
 * the text's UTF-8 bytes to whole 16-byte blocks via zeroPadding. Both methods reject an empty
 * string, build key and IV specs from the caller's bytes, and rewrap any cipher failure as a plain
 * Exception with an operation prefix.
 */
package com.me.jpacg.jsload.utils

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AES {
    companion object {

        const val KEY_ALGORITHM_AES = "AES"
        const val CBC_CIPHER_ALGORITHM = "AES/CBC/NoPadding"

        fun encrypt(str: String, keyBytes: ByteArray, ivBytes: ByteArray): ByteArray {
            if (str.isEmpty())
                throw (Exception("Empty string"))

            val key = SecretKeySpec(keyBytes, KEY_ALGORITHM_AES)
            val iv = IvParameterSpec(ivBytes)

            return try {
                val cipher = Cipher.getInstance(CBC_CIPHER_ALGORITHM)
                cipher.init(Cipher.ENCRYPT_MODE, key, iv)

                // Padding is needed here because with NoPadding, doFinal rejects input that is not
                // a whole number of blocks.
                cipher.doFinal(zeroPadding(str.toByteArray()))

            } catch (e: Exception) {
                throw (Exception("[encrypt] " + e.message))
            }
        }

        fun decrypt(str: String, keyBytes: ByteArray, ivBytes: ByteArray): ByteArray {
            if (str.isEmpty())
                throw (Exception("Empty string"))

            val key = SecretKeySpec(keyBytes, KEY_ALGORITHM_AES)
            val iv = IvParameterSpec(ivBytes)

            return try {
                val cipher = Cipher.getInstance(CBC_CIPHER_ALGORITHM)
                cipher.init(Cipher.DECRYPT_MODE, key, iv)

                // The result keeps any zero bytes added during encryption, since nothing strips
                // them.
                cipher.doFinal(str.toByteArray())

            } catch (e: Exception) {
                throw (Exception("[decrypt] " + e.message))
            }
        }

        // Pads with zero bytes up to a multiple of the AES block size
        fun zeroPadding(text: ByteArray): ByteArray {
            val blockSize: Int = 16

            return if (text.size % blockSize != 0) {
                // For example, 20 bytes become 20 + 16 - 4 = 32, 5 bytes become 16, and 16 bytes
                // are returned unchanged.
                val length = if (text.size > blockSize) text.size + blockSize - text.size % blockSize else blockSize
                val paddingData = ByteArray(length)

                System.arraycopy(text, 0, paddingData, 0, text.size)
                paddingData
            } else text

        }
    }

}
