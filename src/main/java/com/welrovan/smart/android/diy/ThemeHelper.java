package com.welrovan.smart.android.diy;

import android.content.Context;

/**
 * The app-wide theme singleton; ScreenLockImpl sets it up.
 */
public class ThemeHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
