/*
 * Reads the context's display metrics for the screen height and for dp and sp conversions.
 */
package com.quamevan.player.common;

import android.content.Context;

/**
 * Screen size and unit conversions.
 */
public class DisplayUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds: 1.5dp at density 3 gives 4.5 + 0.5, so 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
