package com.quamevan.player.common;

import android.util.TypedValue;

/**
 * Dimension resources of the app, in pixels.
 */
public class DimensUtil {

    public static float getDimen(int resId) {
        return UtilBase.getAppContext().getResources().getDimension(resId);
    }

    /** A dimension resource read as a dp count and turned into pixels. */
    public static float getDimenDp2Pixel(int resId) {
        TypedValue value = new TypedValue();
        UtilBase.getAppContext().getResources().getValue(resId, value, true);
        return DisplayUtil.dp2px(UtilBase.getAppContext(), TypedValue.complexToFloat(value.data));
    }
}
