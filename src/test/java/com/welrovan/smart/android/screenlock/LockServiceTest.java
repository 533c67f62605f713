/*
 * Exercises LockService under Robolectric by sending screen broadcasts and reading the views the
 * shadow window manager holds, taking the single view there as the lock window. Each test clears
 * the static isStarted flag and NLService.running, grants overlay access and sets up a fresh
 * service. Tests cover locking once per screen-off, rebuilding after a failed lock, feeding
 * notifications to a later lock, falling back to a notification without overlay access, the off
 * setting, and hide and show.
 */
package com.welrovan.smart.android.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.locker.INotificationController;
import com.welrovan.smart.android.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.settings.LockSetting;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    /** A LockService whose first lock fails while its window is being built. */
    public static class FailingOnceLockService extends LockService {
        /**
         * Per instance, so only this service's first call throws.
         */
        private boolean failed;

        @Override
        public INotificationController notificationController() {
            // Only the first call fails; later ones use the normal controller, so the next
            // screen-off can lock.
            if (!failed) {
                failed = true;
                throw new IllegalStateException("list not ready");
            }
            return super.notificationController();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private LockService service;

    @Before
    public void setUp() {
        // These are static, so they are cleared before the service is made rather than left from
        // an earlier test.
        LockService.isStarted = false;
        NLService.running = null;
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.setupService(LockService.class);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, which is idled so the service has handled the action
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private ScreenLock lock() {
        // Reads the private field named lock by reflection, so renaming that field breaks these
        // tests.
        return ReflectionHelpers.getField(service, "lock");
    }

    private View lockAndGetWindow() {
        send(Intent.ACTION_SCREEN_OFF);
        // Each lock must leave exactly one window and the started flag set.
        assertEquals(1, windows().size());
        assertTrue(LockService.isStarted);
        return windows().get(0);
    }

    @Test
    public void screenOffLocksOnceAndTapUnlocks() {
        View window = lockAndGetWindow();
        send(Intent.ACTION_SCREEN_ON);
        // A screen-off after screen-on reuses the same window instead of adding a second.
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(List.of(window), windows());
        assertTrue(LockService.isStarted);

        // With the secured setting off, tapping the open handle removes the window and clears the
        // flag.
        window.findViewById(R.id.passcode_handler_open).performClick();
        assertTrue(windows().isEmpty());
        assertFalse(LockService.isStarted);
    }

    @Test
    public void failedLockIsBuiltAnewOnNextScreenOff() {
        // The setUp service is destroyed first so only the failing one answers the broadcast.
        service.onDestroy();
        service = Robolectric.setupService(FailingOnceLockService.class);
        send(Intent.ACTION_SCREEN_OFF);
        // The thrown exception leaves no window and the flag clear; the next screen-off must still
        // build the lock from scratch.
        assertTrue(windows().isEmpty());
        assertFalse(LockService.isStarted);
        lockAndGetWindow();
    }

    @Test
    public void listenerStartedAfterFirstLockFeedsTheNextLock() {
        lockAndGetWindow().findViewById(R.id.passcode_handler_open).performClick();
        // Only the row count is checked, so the id 6 and channel "c" play no part.
        NLService listener = Robolectric.setupService(NLService.class);
        shadowOf(listener).addActiveNotification(app.getPackageName(), 6, new Notification.Builder(app, "c")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        RecyclerView list = lockAndGetWindow().findViewById(R.id.recycler_lock_notifications);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void noOverlayAccessPostsAlertInsteadOfWindow() {
        // Without overlay access no window is added; notification 237 is posted instead.
        ShadowSettings.setCanDrawOverlays(false);
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(windows().isEmpty());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(237));

        // Once access is back, the next screen-off locks normally and cancels that notification.
        ShadowSettings.setCanDrawOverlays(true);
        lockAndGetWindow();
        assertNull(shadowOf(nm).getNotification(237));
    }

    @Test
    public void lockTurnedOffShowsNoWindow() {
        // commit writes at once, so the service reads the lock as off on this screen-off;
        // LockSetting reads the same file and key.
        app.getSharedPreferences(LockSetting.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(LockSetting.KEY_LOCK_ENABLE, false).commit();
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void hideAndShowToggleTheWindow() {
        View window = lockAndGetWindow();
        // hide keeps the window added but GONE and clears the flag; show makes it visible and sets
        // the flag without adding a second window.
        lock().hide();
        assertEquals(View.GONE, window.getVisibility());
        assertFalse(LockService.isStarted);
        lock().show();
        assertEquals(View.VISIBLE, window.getVisibility());
        assertTrue(LockService.isStarted);
        assertEquals(1, windows().size());
    }
}
