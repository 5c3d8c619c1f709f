/*
 * Lets callers add an activity to, or remove one from, the application's tracked list.
 */
package com.quamevan.player;

import android.app.Activity;

public interface BaseApplicationInterface {
    void _addActivity(Activity context);

    void _removeActivity(Activity context);
}
