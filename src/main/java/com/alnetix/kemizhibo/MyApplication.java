package com.alnetix.kemizhibo;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application Context for the static helpers such as SharedPrefsUtil.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
