/*
 * Works out which of the app's permissions are still missing and leads the user toward granting
 * them, one step per call. checkPermission sorts each runtime permission into ASK, DENY, DISABLE
 * or PERMITTED. It uses the system grant state together with a flag in a private SharedPreferences
 * file, and onRequestPermissionsResult must write that flag after every system prompt. The
 * on...Request and onApply... methods then do one of three things: call requestPermissions, open
 * one special-access screen (overlay, write settings or notification listener), or fall back to
 * the app details page. The has... and can... predicates gate the show... dialogs, which return
 * early when nothing is missing, and most of which post themselves through runOnUiThread. Screens
 * are started with startActivityForResult and the codes in IOnPermissionActivity, so the host
 * activity sees each outcome in its result callbacks; nested per-manufacturer helpers supply
 * overlay screens when the standard one does not resolve.
 */
package com.welrovan.smart.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.SplashActivity;
import com.welrovan.smart.android.screenlock.NLService;
import com.welrovan.smart.android.screenlock.locker.INotificationController;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.widget.ExpandableLayout;
import com.welrovan.smart.android.wizard.WelcomeWizard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static members and nested types; the sole persistent state is the "_permission" preferences
 * file, shared by firstTimeAskingPermission and isPermissionAsked.
 */
public class PermisssionUtils {

    /**
     * The helpers below pass these request codes to requestPermissions or startActivityForResult,
     * so an implementing activity can tell which launch a returned result belongs to.
     */
    public interface IOnPermissionActivity {
        boolean hasPermissions();

        void requestPermisssion();

        boolean onActivityResultHandle(int requestCode, int resultCode, Intent data);

        boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults);

        /**
         * Interface fields are implicitly public static final; the ten values are distinct within
         * 985..994, and a new code must not collide with them or with other request codes of the
         * same activity, or results would be routed to the wrong check.
         */
        int REQUEST_CODE_PERMISSIONS_CHECK = 994;
        int REQUEST_CODE_PERMISSIONS_ALL = 987;
        int REQUEST_CODE_PERMISSIONS_SEARCH = 988;
        int REQUEST_CODE_PERMISSIONS_LOCK = 989;
        int REQUEST_CODE_PERMISSIONS_OVERLAY = 990;
        int REQUEST_CODE_PERMISSIONS_WRITE = 991;
        int REQUEST_CODE_PERMISSIONS_NOTIFICATION = 992;
        int REQUEST_CODE_PERMISSIONS_APPSETTING = 993;
        int REQUEST_CODE_PERMISSIONS_WALL = 986;
        int REQUEST_CODE_PERMISSIONS_LOCATION = 985;

    }

    /**
     * As produced by checkPermission: ASK means not granted and never recorded as asked; DENY
     * means asked before and the system still offers a rationale, so the prompt can appear again;
     * DISABLE means asked before with no rationale, so only app settings can grant it; PERMITTED
     * means granted, or a device below API 23.
     */
    public enum PermissionState {
        ASK, DENY, DISABLE, PERMITTED
    }

    /**
     * True from API 23, where dangerous permissions are granted at runtime; below that every
     * runtime check in this class reports granted.
     */
    public static boolean shouldAskPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True only when runtime permissions apply and the permission is not currently granted.
     */
    private static boolean shouldAskPermission(Context context, String permission) {
        if (shouldAskPermission()) {
            int permissionResult = ContextCompat.checkSelfPermission(context, permission);
            return permissionResult != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * Trace for a missing permission on a fresh install: the flag is absent, so the result is ASK.
     * After one denial, onRequestPermissionsResult stores the flag because a rationale is now
     * showable, so the result is DENY. After a denial that blocks further prompts the rationale
     * goes false, so the result is DISABLE. A non-Activity context can never yield DENY, so a
     * previously asked permission reads as DISABLE there.
     */
    public static PermissionState checkPermission(Context context, String permission) {
        if (shouldAskPermission(context, permission)) {
            if (!isPermissionAsked(context, permission)) {
                return PermissionState.ASK;
            } else {
                if (context instanceof Activity && ((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                    return PermissionState.DENY;
                } else {
                    return PermissionState.DISABLE;
                }
            }
        } else {
            return PermissionState.PERMITTED;
        }
    }

    /**
     * Sets "asked_first"+permission only where a rationale is showable right now, which is the
     * state just after a denial that still allows prompts; granted or permanently blocked
     * permissions leave their flag as it was.
     */
    public static void firstTimeAskingPermission(Activity context, String[] permissions) {
        SharedPreferences sharedPreference = context.getSharedPreferences("_permission", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        for (String p : permissions) {
            if (shouldAskPermission() && context.shouldShowRequestPermissionRationale(p))
                editor.putBoolean("asked_first" + p, true);
        }
        // apply() updates the in-memory preferences at once and writes the file asynchronously, so
        // an immediate isPermissionAsked already sees the new flag.
        editor.apply();
    }

    /**
     * Default false, so any permission never recorded through firstTimeAskingPermission counts as
     * not yet asked.
     */
    public static boolean isPermissionAsked(Context context, String permission) {
        return context.getSharedPreferences("_permission", Context.MODE_PRIVATE).getBoolean("asked_first" + permission, false);
    }


    /**
     * Must be forwarded from the activity's own permission-result callback to keep the asked flags
     * current; requestCode and grantResults are ignored and every permission in the request is
     * treated the same way.
     */
    public static void onRequestPermissionsResult(final Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermisssionUtils.firstTimeAskingPermission(context, permissions);
    }


    /**
     * Plain grant check without the asked-state bookkeeping; always true below API 23.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (shouldAskPermission()) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Returns true when it acted, either by showing the system prompt or the settings alert, and
     * false below API 23 or when location is already permitted. Only ACCESS_FINE_LOCATION is
     * checked and requested.
     */
    public static boolean onLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        String[] request;
        request = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionState state = checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // ASK and DENY both go to requestPermissions because the prompt can still appear; for
        // DISABLE the prompt would come back denied at once, so the user is sent toward app
        // settings instead.
        if (state == PermissionState.ASK || state == PermissionState.DENY) {
            activity.requestPermissions(request, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCATION);
            return true;
        } else if (state == PermissionState.DISABLE) {
            showAlertForLocation(activity);
            return true;
        }
        return false;
    }

    /**
     * Storage write is requested only on API 23 through 32; from API 33 it returns false without
     * asking, which matches getAllPermission dropping WRITE_EXTERNAL_STORAGE there.
     */
    public static boolean onWallpaperPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        String[] request;
        request = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionState state = checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (state == PermissionState.ASK || state == PermissionState.DENY) {
            activity.requestPermissions(request, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WALL);
            return true;
        } else if (state == PermissionState.DISABLE) {
            // For a blocked permission the toast names what to enable and the app details screen
            // opens. Its result arrives under REQUEST_CODE_PERMISSIONS_APPSETTING, not the
            // wallpaper code, and a launch failure returns false.
            Toast.makeText(activity, "Allow Files and Media(Storage) Permission", Toast.LENGTH_LONG).show();
            try {
                activity.startActivityForResult(PermisssionUtils.getAppSettings(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Opens app details unconditionally, unlike startAppSetting, which skips the screen when
     * everything is granted; launch failures are swallowed.
     */
    public static void openSetting(Activity activity) {
        try {
            activity.startActivityForResult(PermisssionUtils.getAppSettings(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
        } catch (Exception ignored) {

        }
    }

    /**
     * Checks only the runtime list from getAllPermission and ignores overlay, write settings and
     * notification access.
     */
    public static boolean hasAllPermissionEnabled(Activity activity) {

        if (!shouldAskPermission())
            return true;

        String[] permissions = getAllPermission();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Below API 23 only overlay and notification access matter. From API 23 the runtime
     * permissions are checked first, then overlay, notification access and write settings. The
     * direct Activity.checkSelfPermission call is reached only from API 23, where that method
     * exists.
     */
    public static boolean hasAllPermissions(Activity activity) {
        if (!PermisssionUtils.shouldAskPermission()) {
            if (!PermisssionUtils.canDraw(activity)
                    || !PermisssionUtils.hasNotification(activity)) {
                return false;
            } else {
                return true;
            }
        }

        String[] permissions = getAllPermission();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        if (!PermisssionUtils.canDraw(activity)
                || !PermisssionUtils.hasNotification(activity)
                || !PermisssionUtils.canWrite(activity)) {
            return false;
        }

        return true;
    }

    /**
     * Gives the same answer as hasAllPermissions, but goes through hasPermission and checks write
     * settings before notification access; startAppSetting and showAlertForAllOther rely on this
     * variant.
     */
    public static boolean hasAllPermission(Activity activity) {
        if (!PermisssionUtils.shouldAskPermission()) {
            if (!PermisssionUtils.canDraw(activity)
                    || !PermisssionUtils.hasNotification(activity)) {
                return false;
            } else {
                return true;
            }
        }
        //now check every runtime permission
        String[] permissions = getAllPermission();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission))
                return false;
        }

        if (!PermisssionUtils.canDraw(activity)
                || !PermisssionUtils.canWrite(activity)
                || !PermisssionUtils.hasNotification(activity))
            return false;

        return true;
    }

    /**
     * Performs at most one step per call. A true result tells the caller to open app details
     * itself, as showAlertForAllOther does. False means a prompt or settings screen has just been
     * launched, or nothing was left to do.
     */
    @SuppressLint("NewApi")
    public static boolean onApplyAllPermissionRequest(final Activity activity) {
        // Below API 23 it handles overlay first, then the notification dialog with a null runnable
        // so Cancel only closes it; the result is true only when both are already present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!PermisssionUtils.canDraw(activity)) {
                startOverdraw(activity);
                return false;
            } else if (!PermisssionUtils.hasNotification(activity)) {
                PermisssionUtils.showNotificationDialog(activity, null);
                return false;
            }
            return true;
        }

        ArrayList<String> request, disable;
        request = new ArrayList<>();
        disable = new ArrayList<>();
        // Each missing runtime permission goes into request if the system prompt can still appear
        // (ASK, DENY) or into disable if it cannot; PERMITTED ones are dropped.
        for (String permission : getAllPermission()) {
            PermissionState state = checkPermission(activity, permission);
            if (state == PermissionState.ASK || state == PermissionState.DENY) {
                request.add(permission);
            } else if (state == PermissionState.DISABLE) {
                disable.add(permission);
            }

        }
        // Example: CAMERA is DISABLE and every other permission is PERMITTED, so request is empty
        // and disable is not. The method returns true and the caller goes to app details before
        // any special-access screen is tried.
        if (!disable.isEmpty() && request.isEmpty())
            return true;

        // All promptable permissions share one system dialog under REQUEST_CODE_PERMISSIONS_ALL;
        // special access is left for a later call.
        if (!request.isEmpty()) {
            activity.requestPermissions(request.toArray(new String[]{}), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_ALL);
            return false;
        }

        // Special-access screens are tried one at a time: overlay, then write settings, then
        // notification access. Negating startOverdraw or startWrite gives true only when the
        // screen could not be launched, so the caller falls back to app details.
        if (!canDraw(activity))
            return !PermisssionUtils.startOverdraw(activity);
        else if (!PermisssionUtils.canWrite(activity))
            return !PermisssionUtils.startWrite(activity);
        else if (!PermisssionUtils.hasNotification(activity)) {
            // If the notification-listener screen cannot be opened, true sends the caller to app
            // details; a successful launch falls through to the final false.
            try {
                activity.startActivityForResult(PermisssionUtils.getIntentForNotificationAccess(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
            } catch (Exception e) {
                return true;
            }
        } else if (!disable.isEmpty()) {
            PermisssionUtils.startAppSetting(activity);
            return false;
        }
        return false;
    }

    /**
     * @param context Context
     * @return boolean whether the contacts and write-settings permissions needed by search are granted
     */

    public static boolean hasAllSearchPermission(Launcher context) {
        // Below API 23 neither contacts nor write settings need a grant, so search always counts
        // as ready.
        if (!PermisssionUtils.shouldAskPermission())
            return true;

        if (!PermisssionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS))
            return false;

        if (!PermisssionUtils.canWrite(context))
            return false;

        return true;
    }

    /**
     * Below API 22 this returns only the generic listener list. From API 30 it opens the detail
     * page for this app's NLService component. The fragment-args extras carry
     * "<package>/com.welrovan.smart.android.screenlock.NLService", built from the package name and
     * full class name. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the
     * back stack and recents once the user leaves it.
     */
    public static Intent getIntentForNotificationAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        }
        // The component is this app's NLService; the detail-page extra and the fragment-args
        // string are both derived from it.
        final ComponentName cn = new ComponentName(context, NLService.class);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS);
            intent.putExtra(Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME, cn.flattenToString());
        } else {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        }
        String flattenToString = context.getPackageName() + "/" + cn.getClassName();
        intent.putExtra(":settings:fragment_args_key", flattenToString);
        Bundle bundle = new Bundle();
        bundle.putString(":settings:fragment_args_key", flattenToString);
        intent.putExtra(":settings:show_fragment_args", bundle);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Performs one step per call. Contacts is prompted first under
     * REQUEST_CODE_PERMISSIONS_SEARCH. If no prompt is needed but write settings is missing, the
     * explanatory dialog is shown. Only when both are settled and contacts is blocked does app
     * details open. Does nothing below API 23.
     */
    public static void onSearchPermissionRequest(Launcher context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        ArrayList<String> request = new ArrayList<>(), disable = new ArrayList<>();
        PermissionState state = checkPermission(context, Manifest.permission.READ_CONTACTS);
        if (state == PermissionState.ASK || state == PermissionState.DENY) {
            request.add(Manifest.permission.READ_CONTACTS);
        } else if (state == PermissionState.DISABLE) {
            disable.add(Manifest.permission.READ_CONTACTS);
        }

        if (!request.isEmpty()) {
            context.requestPermissions(request.toArray(new String[]{}), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_SEARCH);
        } else if (!PermisssionUtils.canWrite(context)) {
            showWriteSettingsAlert(context);
        } else {
            if (!disable.isEmpty())
                startAppSetting(context);
        }
    }

    /**
     * Looks only at READ_PHONE_STATE; true below API 23.
     */
    public static boolean hasLockerPermission(Context context) {
        if (!PermisssionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires both phone state and camera; both pass below API 23 because hasPermission reports
     * granted there.
     */
    public static boolean hasLockerAllPermission(Context context) {

        String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

        for (String per : permission) {
            if (!hasPermission(context, per)) {
                return false;
            }
        }return true;
    }

    /**
     * Both special-access checks run up front, so each is queried once. Below API 23 it needs
     * overlay and notification access; from API 23 it also needs READ_PHONE_STATE and write
     * settings. Example: on API 30 with phone and overlay granted but write settings off, the
     * result is false.
     */
    public static boolean canDrawLock(Context context) {
        boolean canDraw = PermisssionUtils.canDraw(context);
        boolean hasNotification = PermisssionUtils.hasNotification(context);
        if (!PermisssionUtils.shouldAskPermission()) {
            if (!canDraw || !hasNotification) {
                return false;
            } else {
                return true;
            }
        }
        if (!PermisssionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return false;
        } else {
            if (!canDraw
                    || !PermisssionUtils.canWrite(context)
                    || !hasNotification) {
                return false;
            } else {
                return true;
            }
        }
    }


    /**
     * Performs one step per call in fixed order: the phone prompt, overlay, write settings,
     * notification access, then app details if phone is blocked. Example: with phone DISABLE and
     * overlay missing, the overlay screen opens first, and app details opens only once all three
     * special accesses are granted.
     */
    @SuppressLint("NewApi")
    private static void onApplyLockerPermission(final Activity activity) {
        if (!PermisssionUtils.shouldAskPermission()) {
            if (!PermisssionUtils.canDraw(activity))
                PermisssionUtils.startOverdraw(activity);
            else if (!PermisssionUtils.hasNotification(activity))
                try {
                    activity.startActivityForResult(PermisssionUtils.getIntentForNotificationAccess(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
                } catch (Exception ignored) {

                }
            return;
        }
        // Snapshot taken before the decision; a grant that changes while this runs is seen on the
        // next call.
        boolean canDraw = PermisssionUtils.canDraw(activity);
        boolean canWrite = PermisssionUtils.canWrite(activity);
        boolean hasNotification = PermisssionUtils.hasNotification(activity);

        ArrayList<String> request = new ArrayList<>(), disable = new ArrayList<>();
        PermissionState state = checkPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (state == PermissionState.ASK || state == PermissionState.DENY)
            request.add(Manifest.permission.READ_PHONE_STATE);
        else if (state == PermissionState.DISABLE)
            disable.add(Manifest.permission.READ_PHONE_STATE);

        if (!request.isEmpty()) {
            activity.requestPermissions(request.toArray(new String[]{}), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCK);
        } else if (!canDraw) {
            PermisssionUtils.startOverdraw(activity);
        } else if (!canWrite) {
            PermisssionUtils.startWrite(activity);
        } else if (!hasNotification) {
            try {
                activity.startActivityForResult(PermisssionUtils.getIntentForNotificationAccess(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
            } catch (Exception ignored) {

            }
        } else {
            if (!disable.isEmpty())
                PermisssionUtils.startAppSetting(activity);
        }
    }

    /**
     * With a null runnable the left button reads Cancel and only closes the dialog. Otherwise it
     * reads Not now and runs the runnable after dismissal, so the caller's flow can continue when
     * the user declines. The OK button opens notification access and never runs the runnable.
     */
    public static void showNotificationDialog(final Activity activity, final Runnable runnable) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Inflate the notification permission layout
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_notification_layout, null);
        dialog.setContentView(v);
        TextView no = v.findViewById(R.id.dialog_cancel);
        if (runnable == null)
            no.setText(R.string.btn_cancel);
        else
            no.setText(R.string.btn_not_now);
        // if button is clicked, close the custom dialog
        no.setOnClickListener(v1 -> {
            dialog.dismiss();
            if (runnable != null)
                runnable.run();
        });

        View yes = v.findViewById(R.id.dialog_ok);
        // if button is clicked, open notification access and close the custom dialog
        yes.setOnClickListener(v12 -> {
            try {
                activity.startActivityForResult(PermisssionUtils.getIntentForNotificationAccess(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION);
            } catch (Exception ignored) {

            }
            dialog.dismiss();
        });
        // Showing goes through runOnUiThread so non-UI callers can use this method, and is skipped
        // for a finishing activity whose window may no longer accept dialogs.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * Returns early when canDrawLock already holds. Continue runs onApplyLockerPermission, which
     * starts only the first missing step, so the alert may have to be shown again for the
     * remaining ones; Cancel has a null listener and just dismisses.
     */
    public static void showAlertForLockScreen(final Activity activity) {
        if (canDrawLock(activity)) {
            return;
        }

        Dialog alert = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title_lockscreen)
                .setMessage(R.string.permission_dialog_msg_lockscreen_first)
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PermisssionUtils.onApplyLockerPermission(activity);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null).create();

        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(alert::show);
        }
    }

    public static void showAlertForLocation(final Activity activity) {

        // The title is two strings joined with one space.
        String tittle = activity.getString(R.string.permission_dialog_title) + " " +
                activity.getString(R.string.permission_title_location);
        final Dialog alert = new AlertDialog.Builder(activity).setTitle(tittle)
                .setMessage(R.string.permission_desc_location).setPositiveButton(R.string.btn_continue,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // startAppSetting skips opening when hasAllPermission holds; this
                                // alert is what onLocationPermission shows for the DISABLE case.
                                PermisssionUtils.startAppSetting(activity);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).create();


        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.show();
                }
            });
        }
    }


    /**
     * Shown only while overlay access is missing; Continue starts the overlay screen under
     * REQUEST_CODE_PERMISSIONS_OVERLAY.
     */
    public static void showAlertForLockScreenOverlay(final Activity activity) {
        if (PermisssionUtils.canDraw(activity))
            return;

        Dialog alert = new AlertDialog.Builder(activity).setTitle(R.string.permission_title_overlay)
                .setMessage(R.string.permission_dialog_msg_lockscreen_overlay)
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PermisssionUtils.startOverdraw(activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create();


        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.show();
                }
            });
        }
    }

    /**
     * Shown only while write settings is missing; Continue starts that screen under
     * REQUEST_CODE_PERMISSIONS_WRITE.
     */
    public static void showAlertForLockScreenWrite(final Activity activity) {
        if (PermisssionUtils.canWrite(activity))
            return;
        Dialog alert = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title_writesetting)
                .setMessage(R.string.permission_dialog_msg_lockscreen_write)
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PermisssionUtils.startWrite(activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create();


        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.show();
                }
            });
        }
    }

    /**
     * Returns when hasAllPermission holds. Continue runs one step of onApplyAllPermissionRequest
     * and, when that returns true, opens app details directly, bypassing startAppSetting's own
     * hasAllPermission check.
     */
    public static void showAlertForAllOther(final Activity activity) {
        if (PermisssionUtils.hasAllPermission(activity))
            return;

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title_other)
                .setMessage(R.string.permission_dialog_msg_other)
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (PermisssionUtils.onApplyAllPermissionRequest(activity))
                            try {
                                activity.startActivityForResult(PermisssionUtils.getAppSettings(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
                            } catch (Exception ignored) {
                            }
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create();


        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * Shows at most one dialog, for the first missing item among overlay, write settings and
     * notification access. It returns true on every path, including when none is missing, and the
     * runnable reaches only the notification dialog.
     */
    public static boolean openOtherPermissionAlert(final Activity launcher, final Runnable runnable) {
        if (!PermisssionUtils.canDraw(launcher)) {
            PermisssionUtils.showAlertForLockScreenOverlay(launcher);
            return true;
        } else if (!PermisssionUtils.canWrite(launcher)) {
            PermisssionUtils.showWriteSettingsAlert(launcher);
            return true;
        } else if (!PermisssionUtils.hasNotification(launcher)) {
            PermisssionUtils.showNotificationDialog(launcher, runnable);
            return true;
        }
        return true;
    }

    /**
     * Same gate and Continue action as showAlertForLockScreen with a different message; here
     * Continue also dismisses explicitly.
     */
    public static void showAlertForLockScreenOther(final Activity activity) {
        if (PermisssionUtils.canDrawLock(activity))
            return;

        Dialog alert = new AlertDialog.Builder(activity).setTitle(R.string.permission_dialog_title_lockscreen)
                .setMessage(R.string.permission_dialog_msg_lockscreen)
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PermisssionUtils.onApplyLockerPermission(activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create();


        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.show();
                }
            });
        }
    }

    /**
     * No dialog below API 23 or once write settings is granted. show() is called directly, with no
     * runOnUiThread or finishing check, so the caller must be on the UI thread with a live
     * activity.
     */
    public static void showWriteSettingsAlert(final Activity activity) {
        if (!PermisssionUtils.shouldAskPermission()) {
            return;
        } else if (PermisssionUtils.canWrite(activity)) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_title_writesetting)
                .setMessage(R.string.permission_dialog_msg_search_write)
                .setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PermisssionUtils.startWrite(activity);
                    }
                })
                .setNegativeButton(R.string.btn_not_now, null).create();
        alertDialog.show();

    }

    /**
     * Notification access is consulted only from API 21; below that it counts as granted.
     */
    public static boolean hasNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return INotificationController.isEnabled(context);
        } else
            return true;
    }

    /**
     * From API 23 with a non-null context, posts a status-bar notification whose tap opens the
     * overlay settings screen. The fixed id 237 makes repeated calls replace the same notification
     * instead of stacking. Request code 41 with FLAG_UPDATE_CURRENT reuses a single PendingIntent.
     * Any failure while building or posting is swallowed.
     */
    public static void showAlertNotificationDrawPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            try {
                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 the builder needs a channel id, obtained from WelcomeWizard with
                    // this id and display name.
                    String channelId = WelcomeWizard.getNotificationChannelId(context.getApplicationContext(), "_set_permission_channel", "Permission Alert");
                    builder = new NotificationCompat.Builder(context, channelId);
                } else {
                    builder = new NotificationCompat.Builder(context);
                }
                builder.setAutoCancel(true);
                builder.setContentText(context.getString(R.string.perm_notification_content));
                builder.setContentTitle(context.getString(R.string.perm_notification_title));
                builder.setSmallIcon(R.drawable.ic_launcher_home);
                Intent resultIntent = PermisssionUtils.getScreenOverlayIntent(context);
                // If no overlay screen resolves, the notification is still posted, just without a
                // tap action.
                if (resultIntent != null) {
                    // setFlags replaces the NO_HISTORY and EXCLUDE_FROM_RECENTS flags the intent
                    // carried with NEW_TASK, which an activity launched from outside an activity
                    // context needs.
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
                    // added there.
                    builder.setContentIntent(PendingIntent.getActivity(context, 41, resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT:PendingIntent.FLAG_UPDATE_CURRENT));

                }
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(237, notification);
            } catch (Exception ignored) {

            }
        }

    }

    public static boolean canDrawOverlays(Context context) {
        if (shouldAskPermission()) {
            return Settings.canDrawOverlays(context); // true if the user granted the system alert window permission.
        }
        return true; // No Specific Permission Required for SDK < M
    }

    /**
     * Write-settings access, via Settings.System.canWrite, exists only from API 23; earlier
     * devices count as allowed.
     */
    public static boolean canWrite(Context context) {
        if (shouldAskPermission()) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    /**
     * Prefers the standard overlay screen from API 23 when it resolves, then the manufacturer
     * screen, and returns null when neither resolves. Example: on API 30, if some activity handles
     * ACTION_MANAGE_OVERLAY_PERMISSION, that intent is returned; below API 23 on an unlisted
     * manufacturer the result is null.
     */
    @Nullable
    public static Intent getScreenOverlayIntent(Context context) {

        if (shouldAskPermission()) {
            Intent intent = getOverayIntentMarshMallow(context);
            if (isCallable(context, intent)) return intent;
        }

        Intent intent = getOverlayIntentOther(context);
        if (isCallable(context, intent)) {
            // This replaces whatever flags the manufacturer helper set, such as NEW_TASK on the
            // app-details fallback for a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            return intent;
        }

        return null;
    }

    /**
     * Get Screen overlay permissions for Android M.
     *
     * @return {@link Intent} that opens the overlay permission screen.
     */

    public static Intent getOverayIntentMarshMallow(Context context) {
        // The package: URI asks settings to open this app's own entry rather than the full list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Same URI scheme for the write-settings screen; startWrite launches it under
     * REQUEST_CODE_PERMISSIONS_WRITE.
     */
    public static Intent getWriteSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * From an Activity the details screen stays out of history and recents. From any other
     * Context, NEW_TASK is required to start an activity at all. The catch path returns a bare
     * action with no package data or flags.
     */
    public static Intent getAppSettings(Context context) {
        try {
            Intent localIntent = new Intent();
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            if (context instanceof Activity) {
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            } else {
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            return localIntent;
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            return intent;
        }
    }

    /**
     * True only when the screen was launched; false when overlay is already allowed or the launch
     * threw. Below API 19, canDraw is true exactly when no overlay screen resolves, so this
     * returns before launching in that case.
     */
    public static boolean startOverdraw(Activity context) {
        if (canDraw(context))
            return false;

        try {
            context.startActivityForResult(getScreenOverlayIntent(context), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_OVERLAY);
            return true;
        } catch (Exception ignored) {

            return false;
        }
    }

    /**
     * True only when the write-settings screen was launched; false when already granted or the
     * launch threw.
     */
    public static boolean startWrite(Activity context) {
        if (canWrite(context))
            return false;

        try {
            context.startActivityForResult(getWriteSettingsIntent(context), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WRITE);
            return true;
        } catch (Exception ignored) {

            return false;
        }
    }

    /**
     * Returns false without opening anything when hasAllPermission holds; a failed launch shows a
     * short toast and returns false.
     */
    public static boolean startAppSetting(final Activity launcher) {

        if (PermisssionUtils.hasAllPermission(launcher))
            return false;
        try {
            launcher.startActivityForResult(PermisssionUtils.getAppSettings(launcher), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
            return true;
        } catch (Exception e) {
            Toast.makeText(launcher, "Unknown Error", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean showSearch(Launcher context) {
        // The prompt is offered only while the "show_search_permission" setting is true (default
        // true) and hasAllSearchPermission is false.
        return SearchSettings.get().getBool("show_search_permission", true) &&
                !PermisssionUtils.hasAllSearchPermission(context);
    }


    /**
     * The sections follow getAllPermission: storage below API 33, post-notification from 33.
     * Storage starts expanded. On 23 to 32, Skip still calls requestStoragePermission when
     * storage is missing, and otherwise it calls start().
     */
    public static void showReadMoreDialog(final SplashActivity activity) {

        View v = activity.getLayoutInflater().inflate(R.layout.inclide_layout_permission, null);
        ExpandableLayout el = v.findViewById(R.id.el);
        // Each section's parent row is a Permission (title and icon), and its child row is a
        // single string resource id; the arrow mirrors whether the section is expanded.
        el.setRenderer(R.layout.layout_parent, R.layout.layout_child, new ExpandableLayout.Renderer<Permission, Integer>() {
            @Override
            public void renderParent(View view, Permission model, boolean isExpanded, int parentPosition) {
                TextView tv = view.findViewById(R.id.tvParent);
                tv.setText(model.textId);

                ImageView indicator = view.findViewById(R.id.icon);
                indicator.setImageResource(model.iconId);
                view.findViewById(R.id.arrow).setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            }

            @Override
            public void renderChild(View view, Integer model, int parentPosition) {
                TextView tv = view.findViewById(R.id.tvChild);
                // The Integer unboxes to setText(int), which treats it as a string resource id, so
                // a child value must be a valid resource.
                tv.setText(model);
            }

            @Override
            public void updateState(int parentPosition, boolean isExpanded, View view) {
                // Only the arrow is swapped on toggle; title, icon and child text keep what the
                // render calls set.
                view.findViewById(R.id.arrow).setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            }
        });


        // Sections appear in the order they are added here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //storage
            ExpandableLayout.Section<Permission, Integer> section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_storage, R.drawable.ic_folder_black_24dp);
            section.children = R.string.permission_desc_storage;
            section.expanded = true;
            el.addSection(section);
        }
        {
            //phone
            ExpandableLayout.Section<Permission, Integer> section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_phone, R.drawable.ic_call_black_24dp);
            section.children = R.string.permission_desc_phone;
            el.addSection(section);
        }
        {
            //location
            ExpandableLayout.Section<Permission, Integer> section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_location, R.drawable.ic_place_black_24dp);
            section.children = R.string.permission_desc_location;
            el.addSection(section);
        }
        {
            //contacts
            ExpandableLayout.Section<Permission, Integer> section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_contact, R.drawable.ic_contacts_black_24dp);
            section.children = R.string.permission_desc_contact;
            el.addSection(section);
        }
        {
            // Camera
            ExpandableLayout.Section<Permission, Integer> section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_camera, R.drawable.ic_camera_alt_black_24dp);
            section.children = R.string.permission_desc_camera;
            el.addSection(section);
        }
        {
            //Overlay
            ExpandableLayout.Section<Permission, Integer> section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_overlay, R.drawable.ic_layers_black_24dp);
            section.children = R.string.permission_desc_overlay;
            el.addSection(section);
        }
        {
            //Settings
            ExpandableLayout.Section<Permission, Integer> section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_writesetting, R.drawable.ic_settings_applications_black_24dp);
            section.children = R.string.permission_desc_writesetting;
            el.addSection(section);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ExpandableLayout.Section<Permission, Integer> section = new ExpandableLayout.Section<>();
            section.parent = new Permission(R.string.permission_title_post_notification, R.drawable.ic_notifications_active);
            section.children = R.string.permission_desc_post_notification;
            el.addSection(section);
        }

        // Continue calls the splash activity's requestPermisssion; Cancel only dismisses.
        Dialog dialog = new AlertDialog.Builder(activity)
                .setView(v)
                .setTitle(R.string.permission_dialog_title)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> {
                    activity.requestPermisssion();
                }).setNegativeButton(R.string.btn_cancel, null)

                .setNeutralButton(R.string.btn_skip, (dialog12, which) -> {
                    // From API 33 storage is not part of the permission list, so Skip goes
                    // straight to start(); below API 23 the second check fails and start() runs as
                    // well.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.start();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermisssionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        activity.requestStoragePermission();
                    } else {
                        activity.start();
                    }
                })
                .create();
        if (!activity.isFinishing()) {
            activity.runOnUiThread(dialog::show);
        }
    }

    /**
     * Picks a settings intent by case-insensitive match on Build.MANUFACTURER and returns null for
     * any other manufacturer. Nothing here checks that the intent resolves; getScreenOverlayIntent
     * applies isCallable.
     */
    public static Intent getOverlayIntentOther(Context context) {

        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            return Huawei.overlay(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            return Meizu.getOverlay(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            return Oppo.getOverlay();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return Xiaomi.getOverlay(context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("zte")) {
            return ZTE.getOverlay();
        }
        return null;
    }

    /**
     * Has three paths, with all queries made on the application context. From API 23 it is the
     * platform overlay grant. From API 19 to 22 it is an app-ops check by reflection, where a
     * caught reflection failure counts as allowed. Below API 19 it is true only when no overlay
     * settings screen resolves.
     */
    public static boolean canDraw(Context context) {
        context = context.getApplicationContext();
        if (shouldAskPermission()) {
            return canDrawOverlays(context);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                try {
                    Class clazz = AppOpsManager.class;
                    Method method = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                    method.setAccessible(true);

                    // hidden AppOpsManager.OP_SYSTEM_ALERT_WINDOW
                    int op = 24;
                    // Outside a binder transaction, getCallingUid returns this process's own uid,
                    // so the check concerns this app.
                    int result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                    return result == AppOpsManager.MODE_ALLOWED;

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        // Reached only below API 19.
        return getScreenOverlayIntent(context) == null;

    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is how
     * startActivity resolves implicit intents; a null intent is treated as not callable.
     */
    public static boolean isCallable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Calls the hidden static SystemProperties.get(String) by reflection, so the receiver passed
     * to invoke is ignored. Any reflection failure returns "1.0", which the manufacturer helpers
     * treat as an unknown version.
     */
    public static String getVersion(String propName) {
        String version = "1.0";
        try {
            Class clZ = Class.forName("android.os.SystemProperties");
            Method get = clZ.getDeclaredMethod("get", String.class);
            version = (String) get.invoke(clZ, propName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Both lists hold six permissions; from API 33 POST_NOTIFICATIONS takes the place of
     * WRITE_EXTERNAL_STORAGE. Array order is the order passed to requestPermissions, and the
     * arrays are rebuilt on every call.
     */
    private static String[] getAllPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS} : new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Chooses an overlay screen from the manufacturer's UI version property.
     */
    public static class Huawei {

        /**
         * To Get Emui Version
         */
        public static String getEmui() {
            // Versions 3, 4 and 5 collapse to the short codes; any other value, including the
            // "1.0" failure default, is returned unchanged.
            String emui = PermisssionUtils.getVersion("ro.build.version.emui");
            if (emui.startsWith("EmotionUI_3")) {
                return "e3";
            } else if (emui.startsWith("EmotionUI_4")) {
                return "e4";
            } else if (emui.startsWith("EmotionUI_5")) {
                return "e5";
            }
            return emui;
        }

        public static Intent overlay(Context context) {
            // "1.0" maps to app details, and e3 maps to the system manager's launch intent. Every
            // other value, e4 and e5 included, maps to the explicit permission-manager activity.
            switch (getEmui()) {
                case "1.0":
                    return PermisssionUtils.getAppSettings(context);
                case "e3":
                    return systemMngrIntent(context);
                case "e4":
                    return perIntent();
                case "e5":
                    return perIntent();
                default:
                    return perIntent();
            }
        }

        /**
         * Explicit-component intent for the startup app list screen; setPackage and setClassName
         * name the same package.
         */
        public static Intent startupListIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            return intent;

        }

        /**
         * Explicit component; getScreenOverlayIntent drops it through isCallable when that
         * activity does not exist on the device.
         */
        private static Intent perIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            return intent;
        }

        /**
         * getLaunchIntentForPackage returns null when the package is absent or has no launcher
         * activity, and isCallable then rejects it.
         */
        private static Intent systemMngrIntent(Context context) {
            return context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
        }
    }

    public static class Meizu {
        /**
         * Implicit action carrying this app's package name as an extra.
         */
        public static Intent getOverlay(Context context) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            return intent;
        }
    }

    public static class Oppo {

        /**
         * Returns an intent only when the ROM property starts with "V3"; any other value,
         * including the "1.0" default, gives null, and getScreenOverlayIntent then returns null as
         * well.
         */
        public static Intent getOverlay() {
            String oppo = PermisssionUtils.getVersion("ro.build.version.opporom");
            if (oppo.startsWith("V3")) {
                Intent intent = new Intent();
                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");
                return intent;
            }
            return null;
        }
    }

    public static class Xiaomi {
        /**
         * "V5" gets the standard app details screen; "V8" and every other value get the permission
         * editor.
         */
        public static Intent getOverlay(Context context) {
            String rom_version = PermisssionUtils.getVersion("ro.miui.ui.version.name");
            switch (rom_version) {
                case "V5":
                    return appInfoDetail(context);
                case "V8":
                    return permEditor(context);
            }
            return permEditor(context);
        }

        /**
         * Built without flags; getScreenOverlayIntent sets them once it resolves.
         */
        public static Intent appInfoDetail(Context context) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            return intent;
        }

        /**
         * Implicit action that takes the target package as an extra.
         */
        private static Intent permEditor(Context context) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
            return intent;
        }
    }

    public static class ZTE {
        /**
         * Action only, with no package extra or data.
         */
        public static Intent getOverlay() {
            Intent intent = new Intent();
            intent.setAction("com.zte.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
            return intent;
        }
    }

    /**
     * Parent-row model for showReadMoreDialog, holding the title string id and the icon drawable
     * id.
     */
    private static class Permission {
        public final int textId;
        public final int iconId;

        public Permission(int textId, int iconId) {
            this.textId = textId;
            this.iconId = iconId;
        }
    }
}
