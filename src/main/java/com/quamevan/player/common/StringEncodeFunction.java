package com.quamevan.player.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Hashes, URL encoding and date/time texts.
 */
public class StringEncodeFunction {

    public static String MD5String(String input) {
        return FileFunction.MD5String(input);
    }

    /** Percent-encodes what a URL may not hold as is (spaces, non-ASCII), keeping its structure. */
    public static String UrlEncode(String url) {
        StringBuilder out = new StringBuilder();
        for (char c : url.toCharArray()) {
            if (c > 0x7f || c == ' ') {
                try {
                    out.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    out.append(c);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The local calendar day of a time in milliseconds, as days since the epoch. */
    public static long DateTime2Day(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return (millis + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    /** "今天", "昨天", or the date "yyyy-MM-dd". */
    public static String DateTime2DayString2(long millis) {
        long days = DateTime2Day(System.currentTimeMillis()) - DateTime2Day(millis);
        if (days == 0) return "今天";
        if (days == 1) return "昨天";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** Seconds as "mm:ss", or "hh:mm:ss" from an hour on. */
    public static String secToTime(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String byte2String(long size) {
        return TextUtil.formatSize(size);
    }
}
