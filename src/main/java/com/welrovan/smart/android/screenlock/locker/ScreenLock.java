/*
 * Contract for the lock-screen window: show and hide, screen and lifecycle callbacks, the intent
 * sent on unlock, and access to the notification service.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;

import com.welrovan.smart.android.screenlock.INotificationService;

public interface ScreenLock {
    void show();

    void hide();

    void onScreenOff();

    void onScreenOn();

    void onStart();

    void onStop(boolean active);

    boolean isNull();

    void setPendingIntent(PendingIntent pendingIntent);

    void setNotificationBean(INotificationController.Companion.NTBean bean);

    INotificationService getService();
}
