/*
 * Puts the lock screen up as a full-screen overlay window and takes it down again. onStart runs a
 * chain of checks, and any of them can end in service.onUnlock. It then builds the view through
 * LockScreenViewController and adds it with layout params chosen by SDK level; a second onStart
 * while the window exists only shows it. onStop unregisters the controllers, sends the pending
 * intent chosen by setNotificationBean or setPendingIntent, removes the view and, when asked,
 * unlocks. show and hide only toggle visibility and the static LockService.isStarted flag.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.diy.Tool;
import com.welrovan.smart.android.screenlock.ILockerService;
import com.welrovan.smart.android.screenlock.INotificationService;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.search.utils.CameraHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.PermisssionUtils;

public class ScreenLockImpl implements ScreenLock {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParam;
    private final ILockerService service;
    private final INotificationService notificationService;
    private View mMainView;
    private PendingIntent pendingIntent;
    private final LockScreenViewController lockScreenViewController;
    private INotificationController.Companion.NTBean bean;

    /**
     * Calls init on LockSetting, AppSettings and ThemeHelper with the service context before
     * onStart reads them; no window exists until onStart.
     */
    public ScreenLockImpl(ILockerService service, INotificationService notificationService) {
        this.notificationService = notificationService;
        Context context = service.getContext();
        this.service = service;
        lockScreenViewController = new LockScreenViewController();
        LockSetting.init(context);
        AppSettings.initInstance(context);
        ThemeHelper.init(context);
    }

    /**
     * Applies the params at once only while the view is attached; otherwise they are just stored,
     * and the next onStart replaces them with freshly built ones.
     */
    public void updateLayoutParam(WindowManager.LayoutParams layoutParams) {
        this.mLayoutParam = layoutParams;
        if (mMainView != null && mWindowManager != null) {
            mWindowManager.updateViewLayout(mMainView, layoutParams);
        }
    }

    @Override
    public void onStart() {
        if (!LockSetting.get().isLockScreenEnable()) {
            service.onUnlock();
            return;
        }
        try {
            if (!PermisssionUtils.canDraw(service.getContext())) {
                PermisssionUtils.showAlertNotificationDrawPermission(service.getContext());
                service.onUnlock();
                return;
            }
        } catch(Exception e) {
            service.onUnlock();
            return;
        }
        if (Build.BRAND.contains("Amazon")) {
            service.onUnlock();
            return;
        }
        if (mWindowManager != null) {
            show();
            return;
        }
        LockService.isStarted = true;
        try {
            NotificationManager mgr = (NotificationManager) service.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(237);

            mWindowManager = (WindowManager) service.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Passes this lock and the service's notification controller to the view controller,
            // so the views can call back into this lock.
            mMainView = lockScreenViewController.initView(service.getContext(), this, service.notificationController());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // From O_MR1 on, the window is sized to the real display, so the pager gets bottom
                // padding equal to the navigation bar height.
                mMainView.findViewById(R.id.pager_lock).setPadding(0, 0, 0, Tool.getNavigationHeight(service.getContext(), mWindowManager));
            }
            // O_MR1 and later use buildLayoutParams, older releases use buildLayoutParams2; both
            // also store the result in mLayoutParam.
            mWindowManager.addView(mMainView, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ? buildLayoutParams() : buildLayoutParams2());
        } catch (Exception e) {
            e.printStackTrace();
            // Failing to add the window falls back to unlocking; the next start builds it anew.
            mWindowManager = null;
            mMainView = null;
            service.onUnlock();
        }
    }

    /**
     * Called from onStart after mWindowManager is set, so on O_MR1 and later the first branch
     * runs. There the window ignores layout limits and takes the longer side of the real display
     * as its height, e.g. 2340 on a 1080 x 2340 panel. That keeps it full height in either
     * orientation. The other branch uses plain fullscreen match-parent sizing.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        // From O on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases get
        // TYPE_SYSTEM_ERROR.
        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE);
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.x = 0;
        params.y = 0;
        if (mWindowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            Point outPoint = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(outPoint);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = Math.max(outPoint.y, outPoint.x);
            params.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)
            params.systemUiVisibility = getFullScreenSystemUiVisibility();
        params.gravity = Gravity.CENTER | Gravity.TOP;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        mLayoutParam = params;
        return params;
    }


    /**
     * Params for older releases: a full-screen window shown over the keyguard with a fixed
     * no-sensor orientation. On pre-O devices without a secure lock the type becomes TYPE_PHONE.
     * Above R the flags are overwritten wholesale by a fixed value and navigation is laid out
     * hidden. Devices other than Sony get the toast animation.
     */
    protected WindowManager.LayoutParams buildLayoutParams2() {
        final int type, flags;
        type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        WindowManager.LayoutParams windowLayoutParams2 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type, flags, PixelFormat.OPAQUE);
        windowLayoutParams2.dimAmount = 1f;
        windowLayoutParams2.x = 0;
        windowLayoutParams2.y = 0;
        if (!LockSetting.get().isSecLockEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            windowLayoutParams2.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowLayoutParams2.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams2.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            windowLayoutParams2.flags = 0x00030328;
            windowLayoutParams2.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            windowLayoutParams2.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        windowLayoutParams2.gravity = Gravity.LEFT | Gravity.TOP;
        windowLayoutParams2.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        windowLayoutParams2.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

        if (!Build.BRAND.contains("Sony")){
            windowLayoutParams2.windowAnimations = android.R.style.Animation_Toast;
        }
        mLayoutParam = windowLayoutParams2;
        return windowLayoutParams2;
    }

    @Override
    public void onStop(boolean active) {
        try {
            if (mWindowManager != null) {
                if (mMainView != null) {
                    service.notificationController().unregister();
                    lockScreenViewController.unregister();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && pendingIntent != null) {
                        try {
                            // From S on, a cancelable tapped entry is cleared through the
                            // notification service before its intent is sent; after
                            // setPendingIntent the bean is null and nothing is cleared.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (bean != null && notificationService != null && bean.cancelable) {
                                    notificationService.onClear(bean.mId, bean.mKey, bean.packageName);
                                }
                            }
                            // Immutable intents on S and later are sent with a completion callback
                            // on the current thread's looper; all others use a plain send.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && pendingIntent.isImmutable()) {
                                pendingIntent.send(service.getContext(), 2,
                                        null, (pendingIntent1, intent, resultCode, resultData, resultExtras) -> {
                                    // The callback gets the sent intent back. If it resolves to an
                                    // activity, that activity is started from the service context;
                                    // if starting fails or nothing resolves, the package's
                                    // launcher activity is opened instead.
                                    if (intent != null && pendingIntent1.isImmutable()) {
                                        ComponentName comp = intent.resolveActivity(service.getContext().getPackageManager());
                                        if (comp != null) {
                                            try {
                                                // setFlags followed by addFlags keeps the intent's
                                                // own flags and adds FLAG_ACTIVITY_NEW_TASK, which a
                                                // non-activity context needs to start an activity:
                                                // flags F become F | NEW_TASK.
                                                int flags = intent.getFlags();
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(flags);
                                                service.getContext().startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                try {
                                                    PendingIntent newIntent = getMainIntent(comp.getPackageName());
                                                    if (newIntent != null) {
                                                        newIntent.send();
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        } else {
                                            try {
                                                PendingIntent newIntent = getMainIntent(intent.getPackage());
                                                if (newIntent != null) {
                                                    newIntent.send();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }, new Handler(Looper.myLooper()));
                            } else {
                                pendingIntent.send();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Reached below JELLY_BEAN_MR2 or when no pending intent was set; the view
                        // is still removed.
                        Log.e("SEND ", "Send requested  is NULL ");
                    }
                    mWindowManager.removeView(mMainView);
                    mMainView = null;
                    // With pendingIntent cleared, a later stop sends nothing until a new one is
                    // set; bean is left as it is.
                    pendingIntent = null;
                }
                CameraHandler.getCameraHandler().setTorchState(false);
                mWindowManager = null;
            }
            LockService.isStarted = false;
        } catch (Exception e) {
        }
        // Unlocking depends only on active and runs even if teardown failed or no window existed;
        // the list's tap handler passes true.
        if (service != null && active) {
            service.onUnlock();
        }
    }

    /**
     * Wraps the package's launcher intent in an activity PendingIntent. The request code is the
     * uptime clock in milliseconds cast to int, so calls made at different moments get distinct
     * codes. S and later also add FLAG_IMMUTABLE. Any failure returns null, which callers skip.
     */
    PendingIntent getMainIntent(String packageName) {
        try {
            Intent launchIntent = service.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            int uniqueInt = (int) SystemClock.elapsedRealtime();
            int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return PendingIntent.getActivity(service.getContext(), uniqueInt, launchIntent, flags);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public void onScreenOn() {
        if (lockScreenViewController != null)
            lockScreenViewController.onScreenOn();
    }

    @Override
    public void onScreenOff() {
        if (lockScreenViewController != null)
            lockScreenViewController.onScreenOff();
    }

    @Override
    public void hide() {
        LockService.isStarted = false;
        if (lockScreenViewController == null) {
            return;
        }
        lockScreenViewController.onScreenOff();
        if (mMainView != null) {
            mMainView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        if (lockScreenViewController == null) {
            return;
        }
        if (mMainView != null) {
            mMainView.setVisibility(View.VISIBLE);
        }
        LockService.isStarted = true;
        lockScreenViewController.onScreenOn();
    }

    @Override
    public void setNotificationBean(INotificationController.Companion.NTBean bean) {
        this.bean = bean;
        pendingIntent = bean.pIntent;
    }

    /**
     * KITKAT and later get sticky immersive mode with both bars hidden; older releases only go
     * fullscreen.
     */
    protected int getFullScreenSystemUiVisibility() {
        int mFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        else mFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        return mFlag;
    }

    @Override
    public INotificationService getService() {
        return notificationService;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mLayoutParam;
    }

    @Override
    public boolean isNull() {
        return notificationService == null || mWindowManager == null || mMainView == null;
    }

    @Override
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        bean = null;
    }
}
