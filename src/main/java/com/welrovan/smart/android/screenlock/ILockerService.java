package com.welrovan.smart.android.screenlock;

import android.content.Context;

import com.welrovan.smart.android.screenlock.locker.INotificationController;

/**
 * What the lock screen needs of the service that runs it.
 */
public interface ILockerService {
    Context getContext();

    /**
     * Called once the lock is gone, or when it was not shown at all.
     */
    void onUnlock();

    INotificationController notificationController();
}
