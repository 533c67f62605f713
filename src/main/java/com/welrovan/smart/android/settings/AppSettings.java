package com.welrovan.smart.android.settings;

import android.content.Context;

/**
 * The app-wide settings singleton; ScreenLockImpl sets it up.
 */
public class AppSettings {
    private static Context appContext;

    public static void initInstance(Context context) {
        appContext = context.getApplicationContext();
    }
}
