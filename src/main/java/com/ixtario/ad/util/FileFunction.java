/*
 * Computes an uppercase hex MD5 of a file and uses it to decide whether a file on disk is missing,
 * empty or differs from an expected digest.
 */
package com.ixtario.ad.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

class FileFunction {
    //字节数组转十六进制字符串
    public static String toHexString(byte[] b) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte byt : b) {
            // Each byte becomes two hex digits, high nibble first; the masks avoid sign extension,
            // so byte 0xA7 gives "A7" rather than a negative index.
            sb.append(HEX_DIGITS[(byt & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[byt & 0xf]);
        }
        return sb.toString();
    }

    //生成文件的MD5摘要
    public static String MD5(String path) {
        // A null or empty path yields an empty string instead of a digest.
        if (path == null || path.length() <= 0)
            return "";
        {
            byte[] buffer = new byte[1024];

            int len;

            try {

                InputStream data = new FileInputStream(path);

                MessageDigest digest = MessageDigest.getInstance("MD5");

                // Reads in 1 KB chunks and feeds each chunk to the digest until the end of the
                // stream.
                while ((len = data.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);

                }

                data.close();

                return toHexString(digest.digest());

            } catch (Exception err) {

                System.out.println("error");

                // Any failure, such as a missing file, returns an empty string, which fileIsExpire
                // then compares like any digest.
                return "";

            }
        }
    }

    public static boolean fileIsExpire(String path, String md5) {
        // True when the file is absent, empty or its digest differs ignoring case; false only when
        // it has content and matches.
        return !(fileIsExists(path) && (FileFunction.MD5(path).compareToIgnoreCase(md5) == 0));
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            long len = f.length();
            // A zero-length file counts as not existing.
            if (!f.exists() || len <= 0) {
                return false;
            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }

}
