/*
 * MD5 helpers used to verify downloaded files. MD5 hashes a file in 1 KB chunks, toHexString
 * renders the digest as uppercase hex, and fileIsExpire combines an existence check with a
 * case-insensitive digest comparison.
 */
package com.ixtario.task.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件工具类 封装关于md5相关功能
 */
 class FileFunction {
    public static String toHexString(byte b[]) {//获取字节数组对应的16进制字符串
        char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte aB : b) {
            // Each byte becomes two hex digits, high nibble first. Masking before the shift keeps
            // negative bytes in range; for example, -1 gives (0xF0)>>>4 = 15 and 0x0F = 15, so
            // "FF".
            sb.append(HEX_DIGITS[(aB & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[aB & 0x0f]);
        }
        return sb.toString();
    }

    public static String MD5(String fileName) {//获取文件的MD5码
        if (fileName == null || !(fileName.length() > 0)) {
            return "";
        }
        byte[] buffer = new byte[1024];
        int len;
        // Any exception, such as a missing file or an unavailable algorithm, returns an empty
        // string.
        try (InputStream is = new FileInputStream(fileName)) {
            MessageDigest hashAlg = MessageDigest.getInstance("MD5");
            while ((len = is.read(buffer)) > 0) {
                hashAlg.update(buffer, 0, len);
            }
            is.close();
            return (toHexString(hashAlg.digest()));
        } catch (Exception e) {
            System.out.println("error");
            return "";
        }
    }

    /**
     * True when the file is absent or zero-length, or when its digest differs from md5 ignoring
     * case.
     */
    public static boolean fileIsExpire(String fName, String md5) {
        return !fileIsExists(fName) || MD5(fName).compareToIgnoreCase(md5) != 0;
    }

    public static boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            return f.exists() && f.length() > 0L;
        } catch (Exception e) {
            return false;
        }
    }

}
