package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lock screen settings over SharedPreferences. init replaces the instance, so it always reads the
 * preferences of the context it was last given.
 */
public class LockSetting {
    public static final String PREFS = "lock_settings";
    public static final String KEY_LOCK_ENABLE = "lock_screen_enable";
    public static final String KEY_SEC_LOCK = "sec_lock_enable";
    private static LockSetting instance;
    private final SharedPreferences prefs;

    private LockSetting(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new LockSetting(context.getApplicationContext());
    }

    public static LockSetting get() {
        return instance;
    }

    /**
     * The lock screen is on until the user turns it off.
     */
    public boolean isLockScreenEnable() {
        return prefs.getBoolean(KEY_LOCK_ENABLE, true);
    }

    public boolean isSecLockEnabled() {
        return prefs.getBoolean(KEY_SEC_LOCK, false);
    }
}
