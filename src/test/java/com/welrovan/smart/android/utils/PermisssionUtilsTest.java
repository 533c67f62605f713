/*
 * Robolectric tests for the static permission helpers in PermisssionUtils, driven through a real
 * SplashActivity with the permission, rationale, app-op, overlay and manufacturer state set up
 * through shadows. The helpers below prepare that state, pump the main looper so dialogs and
 * clicks take effect, and check which prompt or settings screen was launched with which request
 * code. Order matters in several tests: a denial must arrive while the rationale flag is true
 * before a later false flag reads as disabled. Build.MANUFACTURER is the one static value changed,
 * and it is put back after each test.
 */
package com.welrovan.smart.android.utils;

import static android.Manifest.permission.*;
import static com.welrovan.smart.android.utils.PermisssionUtils.*;
import static com.welrovan.smart.android.utils.PermisssionUtils.PermissionState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.*;
import com.welrovan.smart.android.screenlock.NLService;
import com.welrovan.smart.android.widget.ExpandableLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.*;

@RunWith(RobolectricTestRunner.class)
public class PermisssionUtilsTest {
    /**
     * The all-at-once request must list these permissions in this order, because assertArrayEquals
     * compares position by position.
     */
    private static final String[] ALL = {CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION,
            POST_NOTIFICATIONS, READ_PHONE_STATE, READ_CONTACTS};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when each test instance is built, so restoreBuild can undo any
     * ShadowBuild.setManufacturer call made in that test.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @After
    public void restoreBuild() {
        ShadowBuild.setManufacturer(manufacturer);
    }

    /**
     * setup runs the activity through create, start and resume; the read-more tests show the
     * splash puts up its alert dialog during this.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Dialogs and click handlers post work to the main looper; without idling, a dialog may not be
     * shown yet when the test reads it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog shownAlert() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /**
     * Sets what shouldShowRequestPermissionRationale will return for p, which the helpers read
     * when a result arrives and when they check state.
     */
    private void rationale(String p, boolean show) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
    }

    /** A denial the system no longer prompts for: flagged, then no rationale. */
    private void disable(Activity a, String p) {
        // The rationale must be true when the denied result is handled, so the helper records the
        // permission as asked; switching it to false afterwards turns that recorded state into
        // DISABLE.
        rationale(p, true);
        onRequestPermissionsResult(a, 0, new String[]{p}, new int[]{PackageManager.PERMISSION_DENIED});
        rationale(p, false);
    }

    /**
     * Registers an activity for the overlay settings intent so the helper can find a screen to
     * open; several tests need this before overlay steps can happen.
     */
    private void overlayScreenResolves() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.android.settings";
        ri.activityInfo.name = "com.android.settings.Overlay";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(getOverayIntentMarshMallow(app), ri);
    }

    /**
     * Sets the write-settings app-op for this uid and package; the apply-all test shows
     * MODE_ERRORED is treated as not granted and MODE_ALLOWED as granted.
     */
    private void writeSettings(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private static void assertStarted(Activity a, int code, String action) {
        // This takes the next started-for-result intent off the queue, so each call checks one
        // launch in order.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        assertEquals(action, r.intent.getAction());
    }

    private static void assertRequested(Activity a, int code, String... permissions) {
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        assertArrayEquals(permissions, r.requestedPermissions);
    }

    @Test
    public void checkPermissionStatesFollowAskedFlag() {
        SplashActivity a = splash();
        assertEquals(ASK, checkPermission(a, CAMERA));
        onRequestPermissionsResult(a, 987, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("no rationale, so no flag", ASK, checkPermission(a, CAMERA));
        rationale(CAMERA, true);
        onRequestPermissionsResult(a, 987, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(DENY, checkPermission(a, CAMERA));
        assertEquals(DISABLE, checkPermission(app, CAMERA));
        rationale(CAMERA, false);
        assertEquals(DISABLE, checkPermission(a, CAMERA));
        shadowOf(app).grantPermissions(CAMERA);
        assertEquals(PERMITTED, checkPermission(a, CAMERA));
    }

    @Test
    public void applyAllStepsPromptThenOverlayWriteNotificationAccess() {
        SplashActivity a = splash();
        assertFalse(onApplyAllPermissionRequest(a));
        assertRequested(a, 987, ALL);
        shadowOf(app).grantPermissions(ALL);
        overlayScreenResolves();
        writeSettings(AppOpsManager.MODE_ERRORED);
        assertFalse(onApplyAllPermissionRequest(a));
        assertStarted(a, 990, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(onApplyAllPermissionRequest(a));
        assertStarted(a, 991, Settings.ACTION_MANAGE_WRITE_SETTINGS);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        assertFalse(onApplyAllPermissionRequest(a));
        assertStarted(a, 992, Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS);
    }

    @Test
    public void applyAllReturnsTrueWhenOnlyDisabledPermissionsLeft() {
        SplashActivity a = splash();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS,
                READ_PHONE_STATE, READ_CONTACTS);
        disable(a, CAMERA);
        overlayScreenResolves();
        assertTrue(onApplyAllPermissionRequest(a));
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void lockScreenContinueAsksPhoneStateThenOverlay() {
        SplashActivity a = splash();
        showAlertForLockScreen(a);
        AlertDialog d = shownAlert();
        assertEquals(a.getString(R.string.permission_dialog_title_lockscreen), shadowOf(d).getTitle().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertRequested(a, 989, READ_PHONE_STATE);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        overlayScreenResolves();
        showAlertForLockScreen(a);
        click(shownAlert(), AlertDialog.BUTTON_POSITIVE);
        assertStarted(a, 990, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    }

    @Test
    public void locationPromptsThenSendsDisabledToAppSettings() {
        SplashActivity a = splash();
        assertTrue(onLocationPermission(a));
        assertRequested(a, 985, ACCESS_FINE_LOCATION);
        disable(a, ACCESS_FINE_LOCATION);
        assertTrue(onLocationPermission(a));
        AlertDialog d = shownAlert();
        assertEquals("Permissions Location", shadowOf(d).getTitle().toString());
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertStarted(a, 993, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    @Test
    public void wallpaperNeedsNoStorageOnSdk35() {
        SplashActivity a = splash();
        assertFalse(onWallpaperPermission(a));
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void notificationDialogCancelAndNotNow() {
        SplashActivity a = splash();
        // A one-slot array lets the lambda change the count, since a lambda may only capture
        // effectively final locals.
        int[] runs = {0};
        // Runs once with no callback, where the button reads Cancel, and once with a counting
        // callback, where it reads Not now; the final count of 1 shows the callback runs on that
        // button only when one is given.
        for (Runnable r : new Runnable[]{null, () -> runs[0]++}) {
            showNotificationDialog(a, r);
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            TextView no = d.findViewById(R.id.dialog_cancel);
            assertEquals(r == null ? "Cancel" : "Not now", no.getText().toString());
            no.performClick();
            assertFalse(d.isShowing());
        }
        assertEquals(1, runs[0]);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void notificationDialogContinueOpensNotificationAccess() {
        SplashActivity a = splash();
        int[] runs = {0};
        showNotificationDialog(a, () -> runs[0]++);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_ok).performClick();
        assertStarted(a, 992, Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS);
        assertFalse(d.isShowing());
        assertEquals(0, runs[0]);
    }

    @Test
    public void drawPermissionNotificationTapsToOverlayScreen() {
        overlayScreenResolves();
        showAlertNotificationDrawPermission(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(237);
        assertEquals(app.getString(R.string.perm_notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.perm_notification_content), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, tap.getAction());
        // Masks out other flags so only the presence of NEW_TASK is checked.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue("no other app may fill the implicit intent", n.contentIntent.isImmutable());
    }

    @Test
    public void overlayIntentOtherPerManufacturer() {
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("com.huawei.permissionmanager.ui.MainActivity", getOverlayIntentOther(app).getComponent().getClassName());
        ShadowBuild.setManufacturer("Meizu");
        assertEquals(app.getPackageName(), getOverlayIntentOther(app).getStringExtra("packageName"));
        ShadowBuild.setManufacturer("xiaomi");
        Intent mi = getOverlayIntentOther(app);
        assertEquals("miui.intent.action.APP_PERM_EDITOR", mi.getAction());
        assertEquals(app.getPackageName(), mi.getStringExtra("extra_pkgname"));
        ShadowBuild.setManufacturer("ZTE");
        assertEquals("com.zte.heartyservice.intent.action.startActivity.PERMISSION_SCANNER", getOverlayIntentOther(app).getAction());
        ShadowBuild.setManufacturer("OPPO");
        assertNull("ROM version unreadable", getOverlayIntentOther(app));
        ShadowBuild.setManufacturer("samsung");
        assertNull(getOverlayIntentOther(app));
    }

    @Test
    public void notificationAccessIntentNamesNLService() {
        ComponentName cn = new ComponentName(app, NLService.class);
        Intent i = getIntentForNotificationAccess(app);
        assertEquals(cn, ComponentName.unflattenFromString(i.getStringExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME)));
        assertEquals(app.getPackageName() + "/" + NLService.class.getName(),
                i.getBundleExtra(":settings:show_fragment_args").getString(":settings:fragment_args_key"));
    }

    @Test
    public void appSettingsFlagsDependOnContext() {
        Intent fromActivity = getAppSettings(splash());
        Intent fromApp = getAppSettings(app);
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, fromActivity.getFlags());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApp.getFlags());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), fromApp.getData());
    }

    @Test
    public void readMoreListsSdk35SectionsAndTapExpands() {
        splash();
        ExpandableLayout el = shownAlert().findViewById(R.id.el);
        int[] titles = {R.string.permission_title_phone, R.string.permission_title_location,
                R.string.permission_title_contact, R.string.permission_title_camera, R.string.permission_title_overlay,
                R.string.permission_title_writesetting, R.string.permission_title_post_notification};
        assertEquals(2 * titles.length, el.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView tv = el.getChildAt(2 * i).findViewById(R.id.tvParent);
            assertEquals(app.getString(titles[i]), tv.getText().toString());
            assertEquals(View.GONE, el.getChildAt(2 * i + 1).getVisibility());
        }
        View parent = el.getChildAt(4);
        assertEquals(R.drawable.arrow_down, arrowRes(parent));
        parent.performClick();
        assertEquals(View.VISIBLE, el.getChildAt(5).getVisibility());
        assertEquals(R.drawable.arrow_up, arrowRes(parent));
    }

    private static int arrowRes(View parent) {
        // The shadow records which resource the drawable was created from, which is how the
        // arrow's direction is read.
        return shadowOf(parent.findViewById(R.id.arrow).getBackground()).getCreatedFromResId();
    }

    @Test
    public void readMoreContinuePromptsAndSkipStartsLauncher() {
        SplashActivity a = splash();
        click(shownAlert(), AlertDialog.BUTTON_POSITIVE);
        assertRequested(a, 987, ALL);
        SplashActivity b = splash();
        click(shownAlert(), AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(b).getLastRequestedPermission());
        assertEquals(Launcher.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }
}
