/*
 * Converts dp to pixels, reads the screen size in pixels, and fits a video's aspect ratio into a
 * given area.
 */
package com.tortelix.ad.util;

import android.content.Context;

public class ScreenUtils {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, which
        // becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The largest size of the video's aspect ratio that fits the screen: {width, height}.
     */
    public static int[] handleADSize(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
        // Cross-multiplying in long compares the two ratios without division or int overflow;
        // 1920x1080 into 1080x1920 gives 3686400 > 1166400, so width binds and the result is
        // {1080, 607}.
        if ((long) videoWidth * screenHeight > (long) videoHeight * screenWidth) {
            return new int[]{screenWidth, (int) ((long) screenWidth * videoHeight / videoWidth)};
        }
        return new int[]{(int) ((long) screenHeight * videoWidth / videoHeight), screenHeight};
    }
}
