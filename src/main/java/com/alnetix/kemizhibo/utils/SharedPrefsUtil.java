/*
 * Stores and reads values in the private preferences file "kemizhibo", reached through
 * MyApplication's static context, so it works only after the Application's onCreate has run.
 * putData picks the typed put by the value's class, and getData picks the typed get by the
 * default's class. A key must therefore be read with a default of the same type it was written
 * with.
 */
package com.alnetix.kemizhibo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnetix.kemizhibo.MyApplication;

/**
 * One preferences file; each value is stored and read by the type of the value or default given.
 */
public class SharedPrefsUtil {

    private static SharedPreferences getSp() {
        return MyApplication.getContext().getSharedPreferences("kemizhibo", Context.MODE_PRIVATE);
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type falls through to a String cast: a non-String object throws
            // ClassCastException, and null removes the key.
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background, but getData sees the new value at once.
        editor.apply();
    }

    public static Object getData(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String default, or a null one, reads with getString; that throws ClassCastException if
        // the key was stored as another type.
        return sp.getString(key, (String) defaultValue);
    }
}
