package com.quamevan.player.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One named preferences file: typed get/save by the type of the default or value.
 */
public class SharedPreferencesUtil {

    private final String name;

    private SharedPreferencesUtil(String name) {
        this.name = name;
    }

    public static SharedPreferencesUtil instance(String name) {
        return new SharedPreferencesUtil(name);
    }

    /** Preferences kept per app version: a new version starts them afresh. */
    public static SharedPreferences getVersionSharedPreferences(Context context) {
        return context.getSharedPreferences("version_" + UtilBase.getVersionCode(), Context.MODE_PRIVATE);
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stored as the value's type: Integer, Long, Float, Boolean, else its text. */
    public void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    /** Read as the default's type; the default when the key is absent. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Context context, String key, T defValue) {
        SharedPreferences sp = sp(context);
        Object value;
        if (defValue instanceof Integer) value = sp.getInt(key, (Integer) defValue);
        else if (defValue instanceof Long) value = sp.getLong(key, (Long) defValue);
        else if (defValue instanceof Float) value = sp.getFloat(key, (Float) defValue);
        else if (defValue instanceof Boolean) value = sp.getBoolean(key, (Boolean) defValue);
        else value = sp.getString(key, defValue == null ? null : defValue.toString());
        return (T) value;
    }

    public boolean isContainsKey(Context context, String key) {
        return sp(context).contains(key);
    }

    public void removeKey(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public Map<String, ?> getAll(Context context) {
        return sp(context).getAll();
    }
}
