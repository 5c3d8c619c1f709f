/*
 * Hands out a fresh id from View.generateViewId.
 */
package com.tortelix.ad.util;

import android.view.View;

public class IdiUtils {
    public static int generateViewId() {
        return View.generateViewId();
    }
}
