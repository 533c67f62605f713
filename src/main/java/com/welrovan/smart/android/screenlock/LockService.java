/*
 * A started service that listens for the screen going off and on and drives one ScreenLock. On
 * screen off it makes sure the lock was built around the NLService running now, starts the lock,
 * and asks NLService to fill the lock's list with the active notifications. On screen on it tells
 * the lock the screen is back. The static running field and openController let NLService reach
 * this service's notification controller, but only while a lock view is up. onDestroy unregisters
 * the receiver and stops the lock with onStop(false).
 */
package com.welrovan.smart.android.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.welrovan.smart.android.screenlock.locker.INotificationController;
import com.welrovan.smart.android.screenlock.locker.NotificationControllerCompat;
import com.welrovan.smart.android.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;

/**
 * Runs the lock screen: the screen going off locks, the screen coming on refreshes the lock.
 * The Launcher starts it.
 */
public class LockService extends Service implements ILockerService {
    /**
     * True while the lock screen shows.
     */
    public static boolean isStarted = false;
    /**
     * Set in onCreate and cleared in onDestroy; openController reads it.
     */
    static LockService running;

    /**
     * One controller for the whole life of the service, returned by notificationController and by
     * openController.
     */
    private final INotificationController controller = new NotificationControllerCompat();
    private ScreenLock lock;

    /**
     * Screen on and off broadcasts reach only receivers that are registered in code, so this
     * receiver is registered in onCreate.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Made anew when the running NLService has changed since, so that it clears
                // through the one running now.
                if (lock == null || lock.getService() != NLService.running) {
                    if (lock != null) {
                        lock.onStop(false);
                    }
                    lock = new ScreenLockImpl(LockService.this, NLService.running);
                }
                // onStart runs on every screen off, whether the lock was just built or already
                // existed.
                lock.onStart();
                // The list is filled only after onStart, because NLService posts only while
                // openController, which checks lock.isNull, returns a controller.
                if (NLService.running != null) {
                    NLService.running.sendActiveNotifications();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && lock != null) {
                // A screen-on event that arrives before any screen off finds no lock and is
                // ignored.
                lock.onScreenOn();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // From API 33 the export flag can be given. RECEIVER_NOT_EXPORTED stops other apps from
        // sending to this receiver, while system broadcasts such as screen on and off still
        // arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the incoming
        // intent is not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        if (lock != null) {
            lock.onStop(false);
        }
        // Clearing running makes openController return null, so NLService stops feeding the list.
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onUnlock() {
        isStarted = false;
    }

    @Override
    public INotificationController notificationController() {
        return controller;
    }

    /**
     * The running service's controller while its lock view is up, else null.
     */
    static INotificationController openController() {
        // running is read once into a local, so the checks and the return use the same service
        // even if the field changes in between.
        LockService service = running;
        if (service == null || service.lock == null || service.lock.isNull()) {
            return null;
        }
        return service.notificationController();
    }
}
