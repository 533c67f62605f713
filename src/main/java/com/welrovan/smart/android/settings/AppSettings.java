package com.welrovan.smart.android.settings;

import android.content.Context;

/**
 * The app-wide settings singleton; ScreenLockImpl sets it up. Nothing reads these settings yet, so
 * it keeps nothing.
 */
public class AppSettings {

    public static void initInstance(Context context) {
    }
}
