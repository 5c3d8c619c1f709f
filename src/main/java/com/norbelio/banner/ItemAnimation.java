/*
 * Pair of hooks that begin and end an animation on a view.
 */
package com.norbelio.banner;

import android.view.View;

public interface ItemAnimation {
    void start(View v);

    void stop(View v);
}
