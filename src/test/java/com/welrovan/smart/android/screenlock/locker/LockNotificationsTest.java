/*
 * Drives the lock screen's notification list end to end under Robolectric: an NLService and a
 * LockService are set up, a screen-off broadcast opens the lock window, and notifications are made
 * active in the listener and posted to it as the system would. Each list behaviour runs once per
 * controller through a shared helper. After every looper step the window is laid out at a fixed
 * 1080x1920 so rows have real sizes, touches go straight to the list view as MotionEvents, and
 * assertions read row titles, the listener's active keys, the window manager's views and started
 * activities.
 */
package com.welrovan.smart.android.screenlock.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.screenlock.NLService;
import com.welrovan.smart.android.screenlock.locker.INotificationController.Companion.NTBean;
import com.welrovan.smart.android.settings.LockSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The lock screen's notification list as NLService feeds it, for the RecyclerView controller that
 * LockService makes (RV) and the ListView one (LV, through ListLockService).
 */
@RunWith(RobolectricTestRunner.class)
public class LockNotificationsTest {
    /** A LockService whose lock lists notifications with NotificationViewController. */
    public static class ListLockService extends LockService {
        /**
         * One controller per service, returned on every call, so the lock and the tests reach the
         * same instance.
         */
        private final NotificationViewController list = new NotificationViewController();

        @Override
        public INotificationController notificationController() {
            return list;
        }
    }

    private static final Class<LockService> RV = LockService.class;
    private static final Class<ListLockService> LV = ListLockService.class;
    private final Application app = RuntimeEnvironment.getApplication();
    private NLService nl;
    private LockService host;
    private View root;
    private ViewGroup list;
    /**
     * Each made notification takes the next post time, starting at 1000, so every later one
     * carries a larger time.
     */
    private long postTime = 1000;

    @Before
    public void setUp() {
        // Clears the static started flag and grants overlay access so a screen-off can add a
        // window.
        LockService.isStarted = false;
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void start(Class<? extends LockService> service) {
        // The listener is set up before the lock service so it is there when the lock asks for
        // active notifications.
        nl = Robolectric.setupService(NLService.class);
        host = Robolectric.setupService(service);
    }

    /** Turns the screen off: the lock opens and NLService feeds it its active notifications. */
    private void lock() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs tasks due now and takes the new window as root; if no window was added root is null
        // and the lookup below throws.
        idle(0);
        // Each controller keeps its rows in a different view, chosen by the service's type.
        list = root.findViewById(host instanceof ListLockService ? R.id.list_noti : R.id.recycler_lock_notifications);
    }

    private void open(Class<? extends LockService> service) {
        start(service);
        lock();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Runs the main looper ms on, then lays the lock window out at 1080x1920. */
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // root is read again each time, so after an unlock it is null and after a new lock it is
        // the new window.
        root = windows().isEmpty() ? null : windows().get(0);
        if (root != null) {
            layout(root);
        }
    }

    private static void layout(View view) {
        // Exact sizes give rows real widths and tops, which the gesture points and any swipe
        // distance threshold depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Makes an app notification active in the listener; its tap intent's action is "open" + id. */
    private StatusBarNotification active(int id, String title, boolean clearable) {
        // The id doubles as request code, so each tap intent is a distinct PendingIntent;
        // clearable maps to not ongoing.
        PendingIntent tap = PendingIntent.getActivity(app, id, new Intent("open" + id), PendingIntent.FLAG_IMMUTABLE);
        return active(id, builder().setContentTitle(title).setOngoing(!clearable).setContentIntent(tap).build());
    }

    private Notification.Builder builder() {
        return new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info);
    }

    private StatusBarNotification active(int id, Notification n) {
        String pkg = app.getPackageName();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n,
                Process.myUserHandle(), null, postTime++);
        // Only marks it active in the listener's shadow; the lock hears of it when
        // onNotificationPosted is called or when it reads the active list.
        shadowOf(nl).addActiveNotification(sbn);
        return sbn;
    }

    /** Posts as the system does: active in the listener, then onNotificationPosted. */
    private StatusBarNotification post(int id, String title, boolean clearable) {
        StatusBarNotification sbn = active(id, title, clearable);
        nl.onNotificationPosted(sbn);
        return sbn;
    }

    /** The titles the list shows, top down; every row must sit in place (not swiped aside). */
    private List<String> rows() {
        // Idles and lays out first so the list shows every change posted so far.
        idle(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row left translated would mean a swipe moved it without settling back or removing
            // it.
            assertEquals(0f, row.getTranslationX(), 0f);
            titles.add(((TextView) row.findViewById(R.id.noti_title)).getText().toString());
        }
        return titles;
    }

    private List<String> activeKeys() {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : nl.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    private void touch(long down, int action, float x, float y, long at) {
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger on the row moves dx px in 10 steps (0: a tap) and lifts; then 1 s of animations. */
    private void gesture(int row, float dx) {
        idle(0);
        View v = list.getChildAt(row);
        // The finger starts at 90% of the row's width and its vertical middle; on a 1080 px row x
        // is 972, so a -800 swipe ends at 172.
        float x = v.getWidth() * 0.9f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y, t);
        // Ten moves 16 ms apart, each a tenth of dx further; dx 0 sends no moves, so down and up
        // make a tap.
        for (int i = 1; dx != 0 && i <= 10; i++) {
            touch(t, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, t + i * 16);
        }
        // Lifts at 200 ms, after the last move at 160 ms.
        touch(t, MotionEvent.ACTION_UP, x + dx, y, t + 200);
        // A full second lets swipe-out or snap-back animations end before the list is read.
        idle(1000);
    }

    private void newestFirstAndRepostReplaces(Class<? extends LockService> service) {
        open(service);
        post(1, "a", true);
        post(2, "b", true);
        post(3, "c", true);
        // Reposting id 2 with a new title replaces its row and moves it to the top rather than
        // adding a fourth.
        assertEquals(Arrays.asList("c", "b", "a"), rows());
        post(2, "b2", true);
        assertEquals(Arrays.asList("b2", "c", "a"), rows());
    }

    @Test
    public void newestFirstAndRepostReplacesRV() {
        newestFirstAndRepostReplaces(RV);
    }

    @Test
    public void newestFirstAndRepostReplacesLV() {
        newestFirstAndRepostReplaces(LV);
    }

    /** Plain lock: a tap stops it and sends the row's intent. Secured: it goes to the passcode. */
    private void tapOpensNotification(Class<? extends LockService> service) {
        open(service);
        StatusBarNotification a = post(1, "a", true);
        post(2, "b", false);
        // Rows are newest first, so row 1 is a, the clearable one.
        gesture(1, 0);
        // The tap on a takes it out of the listener, closes the window, clears the flag and starts
        // the activity from a's tap intent.
        assertFalse("cleared before its intent is sent", activeKeys().contains(a.getKey()));
        assertTrue(windows().isEmpty());
        assertFalse(LockService.isStarted);
        assertEquals("open1", shadowOf(app).getNextStartedActivity().getAction());

        // With the secured setting on, the next lock sends a tap to the passcode handle instead.
        app.getSharedPreferences(LockSetting.PREFS, 0).edit().putBoolean(LockSetting.KEY_SEC_LOCK, true).commit();
        lock();
        int[] passcode = {0};
        // The handle's listener becomes a counter, so the test sees the tap arrive without running
        // the real unlock.
        root.findViewById(R.id.passcode_handler_open).setOnClickListener(v -> passcode[0]++);
        // Only b is left; the first tap took a away.
        assertEquals("b", rows().get(0));
        gesture(0, 0);
        assertEquals(1, passcode[0]);
        // The window stays and nothing is started, so the notification waits behind the passcode.
        assertEquals(1, windows().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The list built again on a live adapter: a tap follows the new view and secured flag. */
    @Test
    public void listBuiltAgainTapsThroughNewView() {
        open(RV);
        app.getSharedPreferences(LockSetting.PREFS, 0).edit().putBoolean(LockSetting.KEY_SEC_LOCK, true).commit();
        // A second view is built by hand over the same controller, with the secured setting
        // already on, so a tap in it must reach this view's own handle.
        View again = new LockScreenViewController().initView(app, new ScreenLockImpl(host, nl), host.notificationController());
        int[] passcode = {0};
        again.findViewById(R.id.passcode_handler_open).setOnClickListener(v -> passcode[0]++);
        post(1, "a", true);
        // This view is in no window, so it is laid out by hand before its first row is tapped.
        layout(again);
        ((ViewGroup) again.findViewById(R.id.recycler_lock_notifications)).getChildAt(0).performClick();
        assertEquals(1, passcode[0]);
        // The lock window stays, as the tap only reached the counter.
        assertEquals(1, windows().size());
    }

    @Test
    public void tapOpensNotificationRV() {
        tapOpensNotification(RV);
    }

    @Test
    public void tapOpensNotificationLV() {
        tapOpensNotification(LV);
    }

    /** A left swipe past half the row cancels a clearable one by key; an ongoing one stays put. */
    private void swipeCancelsClearableOnly(Class<? extends LockService> service) {
        open(service);
        StatusBarNotification a = post(1, "a", true);
        StatusBarNotification b = post(2, "b", false);
        // Row 0 is b, ongoing: an 800 px left swipe, well past half of a 1080 px row, leaves it in
        // place and cancels nothing.
        gesture(0, -800);
        assertEquals(1, windows().size());
        // rows also asserts that b slid back to translation 0.
        assertEquals(Arrays.asList("b", "a"), rows());
        // Row 1 is a, clearable: the same swipe cancels it, so only b's key stays active.
        gesture(1, -800);
        assertEquals(Collections.singletonList(b.getKey()), activeKeys());
        // The list is checked only after the listener reports the removal, as the system would
        // after a cancel.
        nl.onNotificationRemoved(a);
        assertEquals(Collections.singletonList("b"), rows());
    }

    @Test
    public void swipeCancelsClearableOnlyRV() {
        swipeCancelsClearableOnly(RV);
    }

    @Test
    public void swipeCancelsClearableOnlyLV() {
        swipeCancelsClearableOnly(LV);
    }

    private void clearAllEmptiesList(Class<? extends LockService> service) {
        open(service);
        post(1, "a", true);
        post(2, "b", false);
        assertEquals(2, rows().size());
        // The lock's own controller, so its clear button and container are the ones shown in the
        // window.
        INotificationController controller = host.notificationController();
        // Clear-all leaves no active notification, ongoing b included.
        controller.clearNotification.performClick();
        assertEquals(0, nl.getActiveNotifications().length);
        // The adapter count is checked apart from the shown rows, so items left in the adapter
        // with none laid out would still fail.
        assertEquals(0, list instanceof ListView ? ((ListView) list).getAdapter().getCount()
                : ((RecyclerView) list).getAdapter().getItemCount());
        assertTrue(rows().isEmpty());
        // An empty list hides the container as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, controller.container.getVisibility());
    }

    @Test
    public void clearAllEmptiesListRV() {
        clearAllEmptiesList(RV);
    }

    @Test
    public void clearAllEmptiesListLV() {
        clearAllEmptiesList(LV);
    }

    /** The container shows only with rows; clear-all only while some row is clearable. */
    private void containerAndClearAllVisibility(Class<? extends LockService> service) {
        open(service);
        INotificationController controller = host.notificationController();
        // Before any post the container is hidden.
        assertEquals(View.INVISIBLE, controller.container.getVisibility());
        StatusBarNotification ongoing = post(1, "a", false);
        // One ongoing row shows the container but keeps clear-all hidden; adding a clearable one
        // shows clear-all.
        assertEquals(View.VISIBLE, controller.container.getVisibility());
        assertEquals(View.INVISIBLE, controller.clearNotification.getVisibility());
        StatusBarNotification clearable = post(2, "b", true);
        assertEquals(View.VISIBLE, controller.clearNotification.getVisibility());
        // Once the listener reports both removals the container hides again.
        nl.onNotificationRemoved(clearable);
        nl.onNotificationRemoved(ongoing);
        assertEquals(View.INVISIBLE, controller.container.getVisibility());
    }

    @Test
    public void containerAndClearAllVisibilityRV() {
        containerAndClearAllVisibility(RV);
    }

    @Test
    public void containerAndClearAllVisibilityLV() {
        containerAndClearAllVisibility(LV);
    }

    /** Screen on refreshes the ListView with what its controller was handed. */
    @Test
    public void screenOnRefreshesList() {
        open(LV);
        // Handed straight to the controller, not through the listener, with only a title set.
        NTBean bean = new NTBean();
        bean.title = "a";
        host.notificationController().onItemsAdded(new ArrayList<>(Collections.singletonList(bean)));
        // Not idled here; rows idles before it reads the list.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(Collections.singletonList("a"), rows());
    }

    /** 60 active notifications fed as the lock opens: the ListView shows the newest 50. */
    @Test
    public void listViewShowsNewestFifty() {
        start(LV);
        // Made active only, not posted, so the lock reads all 60 as it opens.
        for (int id = 1; id <= 60; id++) {
            active(id, "n" + id, true);
        }
        lock();
        Adapter adapter = ((ListView) list).getAdapter();
        // Post times run 1000 to 1059, newest first: item 0 is n60 and item 49 is n11, so n1 to
        // n10, the oldest ten, are left out.
        assertEquals(50, adapter.getCount());
        assertEquals("n60", ((NTBean) adapter.getItem(0)).title);
        assertEquals("n11", ((NTBean) adapter.getItem(49)).title);
    }

    /** A custom view shows in place of the standard row, its system-dark text recoloured. */
    @Test
    public void customNotificationShowsItsRemoteView() {
        open(LV);
        // A remote view from this app's own layout_child with its text set to "custom".
        RemoteViews custom = new RemoteViews(app.getPackageName(), R.layout.layout_child);
        custom.setTextViewText(R.id.tvChild, "custom");
        // Posted with only a custom content view and no title.
        nl.onNotificationPosted(active(9, builder().setCustomContentView(custom).build()));
        idle(0);
        View row = list.getChildAt(0);
        // The standard content area is hidden and the remote view is inflated in the row.
        assertEquals(View.GONE, row.findViewById(R.id.noti_content).getVisibility());
        TextView text = row.findViewById(R.id.tvChild);
        assertEquals("custom", text.getText().toString());
        // Its text now has INotificationController.textColor, so the recolour reached the inflated
        // view.
        assertEquals(INotificationController.textColor, text.getCurrentTextColor());
    }

    @Test
    public void isEnabledNeedsOurListenerInSecureSettings() {
        // The secure setting lists enabled listeners as flattened component names separated by
        // colons.
        String key = "enabled_notification_listeners";
        // Unset, or holding only another app's listener, both read as disabled.
        assertFalse(INotificationController.isEnabled(app));
        Settings.Secure.putString(app.getContentResolver(), key, "com.other/.Listener");
        assertFalse(INotificationController.isEnabled(app));
        // Enabled once NLService's flattened name is among the entries, here the second one.
        Settings.Secure.putString(app.getContentResolver(), key,
                "com.other/.Listener:" + new ComponentName(app, NLService.class).flattenToString());
        assertTrue(INotificationController.isEnabled(app));
    }
}
