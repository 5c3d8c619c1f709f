/*
 * Declares string-in, string-out Base64, digest, CRC32 and AES operations, with the AES key and IV
 * passed as strings.
 */
package com.me.jpacg.jsload.utils

interface IText{
   fun base64Encode(string: String): String
    fun base64Decode(string: String): String
    fun MD5(string: String): String
    fun SHA1(string: String): String
    fun SHA256(string: String): String
    fun CRC32(string: String): String
    fun AES_encrypt(string:String,keyStr: String, ivStr: String):String
    fun AES_decrypt(string:String,keyStr: String, ivStr: String):String
}
