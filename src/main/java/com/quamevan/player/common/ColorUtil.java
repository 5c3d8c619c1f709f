/*
 * Reads colour resources through the app's context and builds evenly spaced gradients by linear
 * interpolation between neighbouring stops, channel by channel; results are made with Color.rgb,
 * so alpha is dropped.
 */
package com.quamevan.player.common;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour resources and gradients.
 */
public class ColorUtil {

    public static int getColor(int resId) {
        return ContextCompat.getColor(UtilBase.getAppContext(), resId);
    }

    /** The colour at the index, clamped into the list. */
    public static int getColor(List<Integer> colors, int index) {
        return colors.get(Math.max(0, Math.min(colors.size() - 1, index)));
    }

    /** count colours running evenly through the given ones, first to last. */
    public static List<Integer> getLineGradientColors(int[] colors, int count) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Position along the stops: 3 stops and count 5 give pos 0, 0.5, 1, 1.5, 2 for i 0 to
            // 4; Math.max keeps a count of 1 from dividing by zero.
            float pos = (float) i * (colors.length - 1) / Math.max(1, count - 1);
            // At the end pos 2 gives from 1 and f 1, so the last stop comes out exact and from + 1
            // stays in bounds.
            int from = Math.min((int) pos, colors.length - 2);
            float f = pos - from;
            int a = colors[from], b = colors[from + 1];
            result.add(Color.rgb(mix(Color.red(a), Color.red(b), f), mix(Color.green(a), Color.green(b), f),
                    mix(Color.blue(a), Color.blue(b), f)));
        }
        return result;
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }
}
