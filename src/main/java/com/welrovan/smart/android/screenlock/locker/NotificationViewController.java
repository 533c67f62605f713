/*
 * Shows the lock screen's notification list: initList inflates the list into the inherited
 * container, and an adapter keeps the entries newest first. The adapter merges repeats that share
 * an id or a key within one package. Callers push changes through onItemsAdded, onRemoved and
 * update. Each of these is guarded by a lock that all instances share and by isAttached, which
 * initList sets and unregister clears. A row shows either a remote custom view or the plain title,
 * text, time and icons. Swipes and the clear-all button go to the lock's notification service,
 * while a tap hands the entry to the ScreenLock and then unlocks, either directly or through the
 * passcode view.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.locker.INotificationController.Companion.NTBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotificationViewController extends INotificationController {
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private ScreenLock lock;

    private InfoListAdapter mAdapter;
    private ListView listView;
    private boolean isAttached = false;
    /**
     * Static, so every controller instance serializes its adapter changes on the same monitor.
     */
    private final static Object mLock = new Object();

    /**
     * Caches one row's views, found once per inflated row and kept in the row's tag so recycled
     * rows skip the lookups.
     */
    public static class ViewHolder {
        private final ViewGroup contentView, content;
        private final TextView titleTextView, contentTextView, timeView, textAppName;
        private final ImageView largeIcon, appIcon;

        /**
         * Besides finding the views, applies the shared background and text colours: title and app
         * name at alpha 220, subtitle at 200 and time at 180, out of 255.
         */
        ViewHolder(View view) {
            this.contentView = view.findViewById(R.id.noti_content_view);
            this.content = view.findViewById(R.id.noti_content);
            this.titleTextView = view.findViewById(R.id.noti_title);
            this.contentTextView = view.findViewById(R.id.noti_subtitle);
            this.timeView = view.findViewById(R.id.noti_time);
            this.textAppName = view.findViewById(R.id.noti_appname);
            this.largeIcon = view.findViewById(R.id.noti_large_icon);
            this.appIcon = view.findViewById(R.id.noti_icon);
            view.setBackgroundColor(backgroundColor);
            this.titleTextView.setTextColor(setAlpha(textColor, 220));
            this.contentTextView.setTextColor(setAlpha(textColor, 200));
            this.timeView.setTextColor(setAlpha(textColor, 180));
            this.textAppName.setTextColor(setAlpha(textColor, 220));
        }

        /**
         * Scales each RGB channel by amount and caps it at 255; alpha is dropped, so the result is
         * opaque. Example: (200, 100, 50) with 1.5 gives (255, 150, 75).
         */
        public static int adjustColor(int color, float amount) {
            return Color.rgb(
                    Math.min(255, (int) (Color.red(color) * amount)),
                    Math.min(255, (int) (Color.green(color) * amount)),
                    Math.min(255, (int) (Color.blue(color) * amount)));
        }

        /**
         * Keeps the RGB channels and replaces alpha, e.g. white with 220 gives white at about 86
         * percent opacity.
         */
        public static int setAlpha(int color, int alpha) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Shows the entry's custom view: the plain text layout is hidden, viewSmall is applied
         * into contentView, and the result replaces whatever the recycled row held before.
         */
        void bindRemote(Context context, int maxHeight, NTBean item) {
            contentView.removeAllViews();
            contentView.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            View view = item.viewSmall.apply(context, contentView);
            contentView.addView(view);
            final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // clamp oversized remote views once they are laid out
            view.post(() -> {
                // The height is only known after layout, hence the post. The cap applies only past
                // twice maxHeight: with maxHeight 200 px, a 450 px view drops to 200, while a 350
                // px view keeps its size.
                if (contentView.getHeight() > maxHeight * 2) {
                    layoutParams.height = maxHeight;
                    contentView.setLayoutParams(layoutParams);
                }
            });
            // getBgColor gives 0 both for a transparent colour and for any background that is not
            // a ColorDrawable, so either case, or a tree that isSystemView flags, sends the view
            // to traceView.
            int bgColor = getBgColor(view);
            if (isSystemView(view) || bgColor == 0) {
                traceView(view, item);
            }
        }

        /**
         * Fills the plain layout from the entry's fields; removeAllViews drops any remote view
         * left on this recycled row by an earlier bindRemote.
         */
        void bind(NTBean item) {
            contentView.removeAllViews();
            contentView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            textAppName.setText(item.appName);
            titleTextView.setText(item.title);
            contentTextView.setText(item.content);
            // Only a positive timestamp is rendered as relative time, e.g. "5 minutes ago";
            // otherwise the time is left blank.
            if (item.time > 0) {
                CharSequence time = DateUtils.getRelativeTimeSpanString(item.time);
                timeView.setText(time);
            } else {
                timeView.setText(null);
            }

            // A missing large icon collapses its slot, so no image from a previously bound entry
            // stays visible.
            if (item.largeIcon != null) {
                largeIcon.setVisibility(View.VISIBLE);
                largeIcon.setImageDrawable(item.largeIcon);
            } else {
                largeIcon.setVisibility(View.GONE);
            }
            appIcon.setImageDrawable(item.appIcon);
        }

    }

    /**
     * Backs the list with an in-memory list kept newest first, so position 0 is the latest entry.
     */
    private static class InfoListAdapter extends BaseAdapter {
        private final Context nContext;
        private final List<NTBean> nInfoList;
        private final LayoutInflater nInflater;
        private final int maxHeight;

        public InfoListAdapter(Context context) {
            nContext = context;
            nInfoList = new ArrayList<>();
            nInflater = LayoutInflater.from(nContext);
            // Pixel size of the dimension, passed to bindRemote as the clamp height.
            maxHeight = context.getResources().getDimensionPixelSize(R.dimen.max_notification_height);
        }

        /**
         * An entry matches an existing one when mId or mKey is equal (two null keys count as
         * equal) and the package is the same. If a match has hasLarge set and the newcomer does
         * not, the newcomer is dropped and the list is left untouched; otherwise every match is
         * removed and the newcomer goes to the top. Example: with [A(id 5, pkg p)], adding B(id 5,
         * pkg p) gives [B], while adding C(id 5, pkg q) gives [C, A]. No notify happens here.
         */
        public void add(NTBean notifiInfo) {
            List<Integer> dupIndexes = new ArrayList<>();
            int index = 0;
            for (NTBean info : nInfoList) {
                if (notifiInfo.mId == info.mId || Objects.equals(notifiInfo.mKey, info.mKey)) {
                    if (notifiInfo.packageName.equals(info.packageName)) {
                        if (info.hasLarge && !notifiInfo.hasLarge) {
                            return;
                        }
                        dupIndexes.add(index);
                    }
                }
                index++;
            }
            // remove from the end so earlier indexes stay valid
            for (int k = dupIndexes.size() - 1; k >= 0; k--) {
                // The int cast selects List.remove(int); passing the Integer would call
                // remove(Object) and match no NTBean.
                nInfoList.remove((int) dupIndexes.get(k));
            }
            // The newest entry goes in at index 0.
            nInfoList.add(0, notifiInfo);
        }

        /**
         * Drives the clear-all button, which is shown only while at least one entry is cancelable.
         */
        public boolean isAnyCancelable() {
            for (NTBean info : nInfoList) {
                if (info.cancelable) {
                    return true;
                }
            }
            return false;
        }

        public void removeAt(int position) {
            nInfoList.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first entry whose id or key matches within pkg, then notifies. The
         * argument order (id, pkg, key) differs from onRemoved's (id, key, pkg).
         */
        public void remove(int id, String pkg, String key) {
            NTBean bean = null;
            for (NTBean info : nInfoList) {
                if ((info.mId == id || key.equals(info.mKey)) && info.packageName.equals(pkg)) {
                    bean = info;
                    break;
                }
            }
            if (bean != null) {
                nInfoList.remove(bean);
            }
            notifyDataSetChanged();

        }

        /**
         * Does not notify; onClearAll notifies right after calling this.
         */
        public void clearAll() {
            nInfoList.clear();
        }

        @Override
        public int getCount() {
            // At most 50 rows are shown; entries beyond that stay in the list but are not
            // displayed.
            return Math.min(nInfoList.size(), 50);
        }

        @Override
        public NTBean getItem(int position) {
            // Out-of-range positions yield null instead of throwing; the click and dismiss
            // handlers test for null.
            NTBean ntBean = null;
            try {
                ntBean = nInfoList.get(position);
            } catch (Exception ignored) {
            }
            return ntBean;
        }

        @Override
        public long getItemId(int position) {
            NTBean ntBean = getItem(position);
            if (ntBean == null) return position;
            // A positive mId is the row id; otherwise the key's hash stands in, and a missing
            // entry falls back to its position.
            return ntBean.mId > 0 ? ntBean.mId : ntBean.mKey.hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = nInflater.inflate(R.layout.layout_notification_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (position < nInfoList.size()) {
                try {
                    NTBean item = nInfoList.get(position);
                    if (item.viewSmall != null && item.isCustom) {
                        viewHolder.bindRemote(nContext, maxHeight, item);
                    } else {
                        viewHolder.bind(item);
                    }
                } catch (Throwable ignored) {
                }
            }
            return convertView;
        }
    }

    @Override
    protected void initList(ScreenLock lock, View root, boolean isSecured) {
        container.removeAllViews();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_notification, container, false);
        container.addView(view);
        isAttached = true;
        this.lock = lock;
        this.listView = view.findViewById(R.id.list_noti);
        this.clearNotification = view.findViewById(R.id.im_clear_all_notification);
        // Clear-all asks the notification service to clear, when there is one, and then empties
        // the local list regardless.
        clearNotification.setOnClickListener(v -> {
            if (lock.getService() != null) {
                lock.getService().onClearAll();
            }
            onClearAll();
        });
        listView.setVisibility(View.VISIBLE);
        mAdapter = new InfoListAdapter(mContext);
        listView.setAdapter(mAdapter);
        initTouch(listView, root.findViewById(R.id.pager_lock));
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            final NTBean record = mAdapter.getItem(position);
            if (record == null) return;
            // Only an entry with a pending intent is stored on the lock; ScreenLockImpl.onStop
            // sends that intent when it tears the window down.
            if (record.pIntent != null) {
                lock.setNotificationBean(record);
            }
            // On a secured lock, unlocking goes through the passcode handler; otherwise the lock
            // stops at once and unlocks.
            if (isSecured) {
                root.findViewById(R.id.passcode_handler_open).performClick();
            } else {
                lock.onStop(true);
            }
        });
    }


    /**
     * Swipes are allowed by the entry's cancelable flag. A dismissed entry is forwarded to the
     * notification service by id, key and package, and the adapter is not changed here.
     */
    private void initTouch(ListView listView, ViewPager pager) {
        final SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        listView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // A null entry throws inside the try and is then treated as
                                // dismissable.
                                try {
                                    return mAdapter.getItem(position).cancelable;
                                } catch (Exception e) {
                                    return true;
                                }
                            }

                            @Override
                            public void onDismiss(final ListView listView1, final int[] reverseSortedPositions) {
                                // Positions arrive in descending order; a null entry ends the loop
                                // and skips the remaining positions.
                                for (final int position : reverseSortedPositions) {
                                    final NTBean record = mAdapter.getItem(position);
                                    if (record == null) {
                                        return;
                                    }
                                    if (lock.getService() != null) {
                                        lock.getService().onClear(record.mId, record.mKey, record.packageName);
                                    }
                                }
                            }
                        });
        touchListener.setViewPager(pager);
        listView.setOnTouchListener(touchListener);
    }


    /**
     * Acts only while attached. Clears and redraws under the shared lock, and then invalidateItems
     * hides the container because the count is now zero.
     */
    private void onClearAll() {
        try {
            if (!isAttached) return;
            synchronized (mLock) {
                mAdapter.clearAll();
                mAdapter.notifyDataSetChanged();
                invalidateItems();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void update() {
        if (mAdapter == null) {
            return;
        }
        if (!isAttached) {
            return;
        }
        synchronized (mLock) {
            mAdapter.notifyDataSetChanged();
            invalidateItems();
        }
    }

    @Override
    public void onRemoved(int id, String key, String pkg) {
        // Removal, redraw and the visibility update run as one step under the shared lock.
        synchronized (mLock) {
            mAdapter.remove(id, pkg, key);
            mAdapter.notifyDataSetChanged();
            invalidateItems();
        }
    }

    @Override
    public void onItemsAdded(List<NTBean> notifiInfos) {
        if (notifiInfos == null) {
            return;
        }
        try {
            synchronized (mLock) {
                if (mAdapter == null) return;
                if (!isAttached) return;
                for (NTBean info : notifiInfos) {
                    mAdapter.add(info);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * With entries, the container is visible and the clear button shows only if some entry is
     * cancelable; with none, the container turns invisible but keeps its layout space.
     */
    private void invalidateItems() {
        if (!isAttached) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        if (count > 0) {
            container.setVisibility(View.VISIBLE);
            clearNotification.setVisibility(mAdapter == null || !mAdapter.isAnyCancelable() ? View.INVISIBLE : View.VISIBLE);
        } else {
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void unregister() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        isAttached = false;
        if (listView != null) {
            listView.setAdapter(null);
        }
    }


    /**
     * Only a ColorDrawable background yields a colour; any other background, or none, returns 0.
     */
    public static int getBgColor(View view) {
        Drawable bg = view.getBackground();
        if (bg instanceof ColorDrawable) {
            return ((ColorDrawable) bg).getColor();
        }
        return 0;
    }

    /**
     * Weighted brightness using the 0.299/0.587/0.114 channel weights, where a score at or below
     * 186 counts as dark. White scores 255 and is not dark; pure red scores about 76 and is.
     */
    static boolean isDark(int color) {
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 <= 186;
    }

    /**
     * Walks the view tree depth first and returns true at the first hit. A hit is a TextView with
     * dark text or the platform text1 or title id, or an ImageView with the platform icon id.
     */
    static boolean isSystemView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup sub = (ViewGroup) view;
            for (int i = 0; i < sub.getChildCount(); i++) {
                if (isSystemView(sub.getChildAt(i))) {
                    return true;
                }
            }
        } else if (view instanceof TextView) {
            if (isDark(((TextView) view).getCurrentTextColor())) {
                return true;
            }
            if (view.getId() == android.R.id.text1) {
                return true;
            }
            if (view.getId() == android.R.id.title) {
                return true;
            }
        } else if (view instanceof ImageView) {
            if (view.getId() == android.R.id.icon) {
                return true;
            }
        }
        return false;
    }

}
