/*
 * Builds the lock screen view and ties it to a ScreenLock and a notification controller. initView
 * inflates the layout and sets up a two-page pager whose pages are blank. Selecting the second
 * page or tapping the unlock button calls lock.onStop(true). initView then gives the controller
 * its context and container and calls initList with the secure-lock setting. onScreenOff returns
 * the pager to the lock page without animation, onScreenOn asks the controller to update, and
 * unregister removes both listeners.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.LockSetting;

/**
 * Builds the lock screen's view: a pager with the lock page and an unlock page, the notification
 * panel and the unlock button. Paging to the unlock page or tapping the button unlocks.
 */
public class LockScreenViewController {
    /**
     * These indexes match the adapter's fixed count of 2.
     */
    private static final int PAGE_LOCK = 0;
    private static final int PAGE_UNLOCK = 1;
    private ViewPager pager;
    private View unlockButton;
    private INotificationController controller;

    public View initView(Context context, final ScreenLock lock, INotificationController controller) {
        this.controller = controller;
        // The layout is inflated with no parent, so the root's layout params take effect only once
        // the caller attaches it.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_lock_screen, null);
        pager = root.findViewById(R.id.pager_lock);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a blank View, so what matters is which page is selected, not what
                // the page shows.
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only reaching page 1 unlocks; coming back to page 0 does nothing.
                if (position == PAGE_UNLOCK) {
                    lock.onStop(true);
                }
            }
        });
        unlockButton = root.findViewById(R.id.passcode_handler_open);
        unlockButton.setOnClickListener(v -> lock.onStop(true));
        controller.mContext = context;
        controller.container = root.findViewById(R.id.lock_notification_container);
        // isSecLockEnabled is read every time the view is built, so a changed setting shows on the
        // next build.
        controller.initList(lock, root, LockSetting.get().isSecLockEnabled());
        return root;
    }

    public void onScreenOn() {
        // controller is null until initView has run, and then the update is skipped.
        if (controller != null) {
            controller.update();
        }
    }

    public void onScreenOff() {
        if (pager != null) {
            // Only page 1 triggers an unlock, so selecting page 0 here never unlocks, and the next
            // screen on starts from the lock page.
            pager.setCurrentItem(PAGE_LOCK, false);
        }
    }

    public void unregister() {
        if (pager != null) {
            // With the listeners removed, a view that lingers can no longer call onStop on the
            // lock.
            pager.clearOnPageChangeListeners();
        }
        if (unlockButton != null) {
            unlockButton.setOnClickListener(null);
        }
    }
}
