package com.quamevan.player.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Calendar;
import java.util.Locale;

/**
 * Text helpers: app strings, sizes, times and coloured spans.
 */
public class TextUtil {

    /** Without args the string as it stands (callers may format it themselves). */
    public static String getString(int resId, Object... args) {
        return args.length == 0 ? UtilBase.getAppContext().getString(resId) : UtilBase.getAppContext().getString(resId, args);
    }

    /** A string resource by its name, or the name itself when there is none. */
    public static String getString(String name) {
        Context context = UtilBase.getAppContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    /** Null, or an empty text. */
    public static boolean isEmpty(Object value) {
        return value == null || value instanceof CharSequence && TextUtils.isEmpty((CharSequence) value);
    }

    /** Each text in its colour, one after the other. */
    public static SpannableStringBuilder getMultiColorText(String[] texts, int[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            int start = builder.length();
            builder.append(texts[i]);
            builder.setSpan(new ForegroundColorSpan(colors[i]), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static SpannableStringBuilder getMutiColorText(String[] texts, int[] colors) {
        return getMultiColorText(texts, colors);
    }

    /** "tip" in tipColor, then the content (empty for null) in contentColor. */
    public static SpannableStringBuilder getTextWithTip(String tip, String content, int tipColor, int contentColor) {
        return getMultiColorText(new String[]{tip, content == null ? "" : content}, new int[]{tipColor, contentColor});
    }

    /** Bytes as B, KB, MB or GB with one decimal above bytes: 1536 gives "1.5KB". */
    public static String formatSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static String forMatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    /** Milliseconds as a play time, as StringEncodeFunction.secToTime. */
    public static String formatPlayTime(long millis) {
        return StringEncodeFunction.secToTime(millis / 1000);
    }

    /** A dated stage name "20190503" or "2019-05-03" shows as "05-03"; other names stay. */
    public static String formatStageDateName(String name) {
        if (name == null) return "";
        String digits = name.replace("-", "");
        if (digits.length() == 8 && TextUtils.isDigitsOnly(digits)) {
            return digits.substring(4, 6) + "-" + digits.substring(6, 8);
        }
        return name;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Counts from ten thousand on in 万 (1.2万), from a hundred million in 亿. */
    public static String getChineseNumber(long number) {
        if (number >= 100000000L) return String.format(Locale.US, "%.1f亿", number / 100000000.0);
        if (number >= 10000L) return String.format(Locale.US, "%.1f万", number / 10000.0);
        return String.valueOf(number);
    }
}
