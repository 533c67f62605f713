package com.welrovan.smart.android.diy;

import android.content.Context;

/**
 * The app-wide theme singleton; ScreenLockImpl sets it up. Nothing reads a theme yet, so it keeps
 * nothing.
 */
public class ThemeHelper {

    public static void init(Context context) {
    }
}
