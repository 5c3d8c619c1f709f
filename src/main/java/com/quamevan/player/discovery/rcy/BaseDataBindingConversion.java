/*
 * Data-binding conversions that turn nullable Long and Integer values into text, with null shown
 * as an empty string instead of "null".
 */
package com.quamevan.player.discovery.rcy;

import android.databinding.BindingConversion;

public class BaseDataBindingConversion {
    @BindingConversion
    public static CharSequence convertLong2Str(Long value) {
        if (value == null) return "";
        return String.valueOf(value);
    }

    @BindingConversion
    public static CharSequence convertLong2Str(Integer value) {
        if (value == null) return "";
        return String.valueOf(value);
    }
}
