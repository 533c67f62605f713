package com.welrovan.smart.android.diy;

import android.content.Context;

/**
 * The app-wide theme singleton; ScreenLockImpl sets it up.
 */
public class ThemeHelper {
    private static ThemeHelper instance;
    private final Context context;

    private ThemeHelper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ThemeHelper(context.getApplicationContext());
    }
}
