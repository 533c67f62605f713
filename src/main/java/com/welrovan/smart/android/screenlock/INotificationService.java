package com.welrovan.smart.android.screenlock;

/**
 * Clears the phone's notifications; NLService implements it.
 */
public interface INotificationService {
    void onClear(int id, String key, String packageName);

    void onClearAll();
}
