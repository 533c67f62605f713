/*
 * A notification listener that feeds the lock screen's list and clears notifications on its
 * behalf. Single posts and the full active set, sorted by post time, become NTBean items for the
 * controller that LockService.openController returns. When no service or lock view is up, that
 * controller is null and nothing is sent. Removals take the same route to onRemoved. The static
 * running field lets LockService build each ScreenLock around the listener that is alive now, and
 * onClear and onClearAll cancel notifications through the system.
 */
package com.welrovan.smart.android.screenlock;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welrovan.smart.android.screenlock.locker.INotificationController;
import com.welrovan.smart.android.screenlock.locker.INotificationController.Companion.NTBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hands the phone's notifications to the lock screen's list and clears them for it.
 */
public class NLService extends NotificationListenerService implements INotificationService {
    /**
     * LockService compares each lock's service with this field, to tie the lock to the current
     * listener.
     */
    static NLService running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        // The field is cleared only if it still points at this instance, so an older listener
        // being destroyed cannot unset a newer one.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A single post goes through the same path as the full fill, as a one-item list.
        post(Collections.singletonList(sbn));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // With no lock view up the removal is dropped; the next screen off sends the whole active
        // set again.
        INotificationController controller = LockService.openController();
        if (controller != null) {
            controller.onRemoved(sbn.getId(), sbn.getKey(), sbn.getPackageName());
        }
    }

    /**
     * Fills the open lock's list with the notifications active now, oldest first, so the newest
     * ends up on top.
     */
    void sendActiveNotifications() {
        StatusBarNotification[] active;
        try {
            // A runtime exception here, as when the listener is not connected, ends the fill
            // quietly.
            active = getActiveNotifications();
        } catch (RuntimeException e) {
            return;
        }
        if (active == null) {
            return;
        }
        List<StatusBarNotification> list = new ArrayList<>(Arrays.asList(active));
        // Oldest first matters because the adapter puts each added item at the top. Posts at times
        // 100, 300 and 200 go in as 100, 200, 300, which leaves 300 in the first row.
        list.sort(Comparator.comparingLong(StatusBarNotification::getPostTime));
        post(list);
    }

    private void post(List<StatusBarNotification> notifications) {
        INotificationController controller = LockService.openController();
        if (controller == null) {
            return;
        }
        // Every notification becomes a bean before onItemsAdded, and update is then called once
        // for the whole batch.
        List<NTBean> beans = new ArrayList<>();
        for (StatusBarNotification sbn : notifications) {
            beans.add(toBean(sbn));
        }
        controller.onItemsAdded(beans);
        controller.update();
    }

    private NTBean toBean(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        NTBean bean = new NTBean();
        bean.mId = sbn.getId();
        bean.mKey = sbn.getKey();
        bean.packageName = sbn.getPackageName();
        PackageManager pm = getPackageManager();
        try {
            // If the app's label or icon cannot be found, appName falls back to the package name
            // and appIcon stays null.
            bean.appName = pm.getApplicationLabel(pm.getApplicationInfo(bean.packageName, 0));
            bean.appIcon = pm.getApplicationIcon(bean.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            bean.appName = bean.packageName;
        }
        // getCharSequence gives null when the notification has no title or text.
        bean.title = extras.getCharSequence(Notification.EXTRA_TITLE);
        bean.content = extras.getCharSequence(Notification.EXTRA_TEXT);
        bean.time = sbn.getPostTime();
        bean.pIntent = notification.contentIntent;
        bean.cancelable = sbn.isClearable();
        // hasLarge records whether the large icon loaded. The adapter uses it to keep an item that
        // has a large icon over a later duplicate that has none.
        Icon large = notification.getLargeIcon();
        if (large != null) {
            bean.largeIcon = large.loadDrawable(this);
        }
        bean.hasLarge = bean.largeIcon != null;
        // A notification with a contentView is marked isCustom, and the adapter then binds the
        // remote view instead of the plain fields.
        bean.viewSmall = notification.contentView;
        bean.isCustom = bean.viewSmall != null;
        return bean;
    }

    @Override
    public void onClear(int id, String key, String packageName) {
        // Cancelling uses the key alone.
        cancelNotification(key);
    }

    @Override
    public void onClearAll() {
        // cancelAllNotifications clears every clearable notification on the device, not only the
        // ones in the list.
        cancelAllNotifications();
    }
}
