package com.welrovan.smart.android.settings;

import android.content.Context;

/**
 * The app-wide settings singleton; ScreenLockImpl sets it up.
 */
public class AppSettings {
    private static AppSettings instance;
    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static void initInstance(Context context) {
        instance = new AppSettings(context.getApplicationContext());
    }
}
