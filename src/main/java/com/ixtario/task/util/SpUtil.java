/*
 * Wraps the private SharedPreferences file of the given name, fetched again on each call;
 * instance() makes a new wrapper every time, holding only the name.
 */
package com.ixtario.task.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file; getData returns the stored value of the default's
 * type (String or Long).
 */
public class SpUtil {
    private final String name;

    private SpUtil(String name) {
        this.name = name;
    }

    public static SpUtil instance(String name) {
        return new SpUtil(name);
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Context context, String key, T defValue) {
        // A non-Long default is cast to String, so an Integer default throws ClassCastException.
        if (defValue instanceof Long) {
            return (T) Long.valueOf(sp(context).getLong(key, (Long) defValue));
        }
        return (T) sp(context).getString(key, (String) defValue);
    }

    public void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply() writes asynchronously and reports no failure.
        editor.apply();
    }

    public void removeKey(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
